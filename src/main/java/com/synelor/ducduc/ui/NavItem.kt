/*
 * Defines the bottom tabs, each pairing a title string, an unselected and a selected icon, and the
 * NavigationItem it opens.
 */
package com.synelor.ducduc.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.synelor.ducduc.R

/**
 * route is a NavigationItem object, so the route string is read through its route property or
 * toString.
 */
sealed class NavItem(
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val selectedIcon: Int,
    val route: NavigationItem
) {
    // Community 底部tab 社区
    object Community : NavItem(R.string.tab_community, R.drawable.ic_tab_community, R.drawable.ic_tab_community_selected, NavigationItem.Community)

    // Message 消息
    object Message : NavItem(R.string.tab_message, R.drawable.ic_tab_message, R.drawable.ic_tab_message_selected, NavigationItem.Message)

    // profile 我的
    object Profile : NavItem(R.string.tab_me, R.drawable.ic_tab_mine, R.drawable.ic_tab_mine_selected, NavigationItem.Profile)

    /**
     * Uses the home title and icons but opens NavigationItem.Recommend, not NavigationItem.Home.
     */
    object Recommend : NavItem(R.string.tab_home, R.drawable.ic_tab_home, R.drawable.ic_tab_home_selected, NavigationItem.Recommend)
}
