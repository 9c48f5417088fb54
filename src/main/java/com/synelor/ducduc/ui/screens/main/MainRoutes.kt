package com.synelor.ducduc.ui.screens.main

import com.synelor.ducduc.ui.NavItem
import com.synelor.ducduc.ui.NavigationItem

/**
 * 显示底部导航栏的页面：底部 tab 的目的地（首页推荐、社区、消息、我的）。
 */
internal val mainRoutes: List<NavigationItem> =
    listOf(NavItem.Recommend, NavItem.Community, NavItem.Message, NavItem.Profile).map { it.route }
