/*
 * Builds the community screen: an optional title header with a thin divider sits above a
 * BackdropLayout whose body is a swipeable pager with one page per tab. The caller owns the pager
 * state, the tab list and the pull-refresh state, and this code only reads them. Each page looks
 * up its tab by index and hands it to CommunityTabContent, with the view model serving as both the
 * grid and the follow state provider. Select mode removes the header and stops user swiping.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CommonHeader
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

import androidx.compose.foundation.pager.PagerState

@Composable
fun BoxScope.CommunityScreen(
    viewModel: CommunityViewModel,
    navController: NavController,
    pagerState: PagerState,
    communityTabs: State<List<CommunityTabItem>>,
    sharedViewModel: SharedViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    isSelectMode: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Header and divider are hidden in select mode
        if (!isSelectMode) {
            CommonHeader(
                title = stringResource(R.string.title_community),
                elevation = 0f,
                navController = navController
            )
            TabRowDefaults.Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp),
                thickness = 0.5.dp,
                color = Color(0xFFE5E5E5)
            )
        }

        // Both header heights are zero, so the header slot takes no space and only the body is
        // seen: the pager wrapped in the pull-refresh transform.
        BackdropLayout(
            headerMinHeight = 0.dp,
            headerMaxHeight = 0.dp,
            header = { _, _ ->
                Box(Modifier)
            },
            body = {
                PullRefreshIndicatorTransform(state = pullRefreshState) {
                    // Swiping is off in select mode or while a refresh runs. One page on each side
                    // stays composed. A fling may snap across up to as many pages as there are
                    // tabs, so with five tabs one fling can reach any page. A page index with no
                    // matching tab renders nothing.
                    HorizontalPager(
                        modifier = Modifier
                            .fillMaxSize()
                            .conditional(
                                condition = pagerState.currentPage == 0 && !isSelectMode
                                        || pagerState.currentPage != 0
                            ) {
                                // The condition is false only on page 0 in select mode; on page 2
                                // in select mode, for example, it still holds.
                                padding(bottom = BAR_HEIGHT)
                            },
                        state = pagerState,
                        userScrollEnabled = !isSelectMode && !pullRefreshState.isRefreshing,
                        beyondViewportPageCount = 1,
                        flingBehavior = PagerDefaults.flingBehavior(
                            state = pagerState,
                            pagerSnapDistance = PagerSnapDistance.atMost(communityTabs.value.size)
                        ),
                    ) { page ->
                        val tab = communityTabs.value.getOrNull(page) ?: return@HorizontalPager
                        // Kiểm tra xem tab có được hiển thị qua overlay không (cho list)
                        val hasOverlay = remember(tab.tabKey) {
                            // Follow tab: cần check thêm list type
                            val hasOverlayForTab = viewModel.navigableOverlayStateMap[tab.tabKey]?.content != null
                            // The overlay check is remembered per tabKey and recomputed only when
                            // that key changes. For the follow tab, an overlay counts only if the
                            // follow list type is also not NONE.
                            if (tab.tabKey == FOLLOW_TAB_PARAM) {
                                val followListType = viewModel.getFollowListType(tab.tabKey)
                                hasOverlayForTab && followListType != FollowListType.NONE
                            } else {
                                hasOverlayForTab
                            }
                        }

                        // A tab with an overlay is always marked visible. Otherwise only the
                        // current page is visible: with the pager on page 1, page 2's content gets
                        // isVisible false.
                        CommunityTabContent(
                            context = tab,
                            onProvideGridState = { viewModel },
                            onProvideFollowState = { viewModel },
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            // Cho list type tab, hiện overlay; ngược lại hiện nội dung tab
                            isVisible = if (hasOverlay) true else pagerState.currentPage == page,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        )
    }
}
