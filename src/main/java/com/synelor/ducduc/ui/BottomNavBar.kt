/*
 * Draws four equal tabs from bottomTabs, each with an icon and a label, plus an unread badge on
 * Message. A tab counts as selected when its route equals the route of the current back stack
 * destination. Tapping an unselected tab navigates to it, while tapping the selected tab sets that
 * tab's refresh flag on the current entry's NavigateViewModel. Through
 * currentBackStackEntryAsState, the bar recomposes whenever the top entry changes.
 */
package com.synelor.ducduc.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.recommend.MessageBadge
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.theme.textSubColor
import com.synelor.ducduc.utils.navigateSafely

// 底部四个 tab，顺序即显示顺序
private val bottomTabs = listOf(NavItem.Recommend, NavItem.Community, NavItem.Message, NavItem.Profile)

/**
 * 底部导航栏。点别的 tab 切过去（各 tab 的回退栈状态保留）；再点当前 tab 则让该页刷新。
 *
 * The refresh flags are set on the NavigateViewModel of the current back stack entry, which is the
 * one the tab's screen gets from its own hiltViewModel().
 */
@Composable
fun BottomNavBar(
    navController: NavHostController,
    bottomPadding: Dp = 0.dp,
    messageViewModel: MessageViewModel = hiltViewModel(),
) {
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // This is null before the graph has an entry. In that case currentRoute is null too, no tab is
    // selected and every tap takes the navigate branch.
    val navigateViewModel: NavigateViewModel? = backStackEntry?.let { hiltViewModel(it) }

    // The padding sits after the background and before height, so the white also fills the padding
    // and the bar is 56dp plus bottomPadding tall. For example, 24dp of padding gives an 80dp bar
    // with the tabs centered in its top 56dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(bottom = bottomPadding)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // selected needs an exact route match, so while a screen other than the four tabs is on
        // top, no tab is highlighted.
        bottomTabs.forEach { tab ->
            val selected = currentRoute == tab.route.route
            // weight(1f) on each column splits the width evenly, giving each tab 90dp on a 360dp
            // bar. indication = null removes the press ripple.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        if (selected) {
                            // 再次点击当前 tab：刷新该页
                            when (tab) {
                                NavItem.Recommend -> navigateViewModel?.refreshRecommendScreen = true
                                NavItem.Community -> navigateViewModel?.refreshCommunityScreen = true
                                NavItem.Message -> navigateViewModel?.refreshMessageScreen = true
                                NavItem.Profile -> navigateViewModel?.refreshProfileScreen = true
                            }
                        } else {
                            // popUpTo pops everything above the Recommend destination and saves
                            // its state. launchSingleTop keeps a second copy of the target from
                            // being pushed. restoreState brings back what was saved when that tab
                            // was last left.
                            navController.navigateSafely(tab.route.route) {
                                popUpTo(NavItem.Recommend.route.route) {
                                    saveState = true
                                }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Box {
                    Image(
                        painter = painterResource(if (selected) tab.selectedIcon else tab.icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    // The badge appears only for a positive count and is shifted 8dp right and 4dp
                    // up from the icon's top-end corner.
                    if (tab == NavItem.Message && messageViewModel.unreadCount > 0) {
                        MessageBadge(
                            messageViewModel.unreadCount,
                            Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 8.dp, y = (-4).dp)
                        )
                    }
                }
                // The label follows the same switch as the icon: main text color when selected,
                // sub text color otherwise.
                Text(
                    text = stringResource(tab.title),
                    fontSize = 10.sp,
                    fontFamily = sourceHanMedium,
                    color = if (selected) textMainColor else textSubColor
                )
            }
        }
    }
}
