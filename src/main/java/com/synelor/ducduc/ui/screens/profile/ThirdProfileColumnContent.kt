/*
 * Lays out a user profile's tab strip above a horizontal pager, and both are driven by the same
 * PagerState. Tapping a tab launches pagerScroll on coroutineScope, while swiping moves the pager
 * directly. Each page is drawn by a fresh ThirdProfilePageContent, which receives scope, the
 * shared pull-refresh state and the scroll states. Tab labels come from profileTabs and tab counts
 * from viewModel, and viewModel.isFetching turns off swiping.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController

import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything the profile body needs, so Content takes no parameters. coroutineScope serves
 * tab taps and scope is passed on to each page, so the two need not be the same scope.
 */
internal class ThirdProfileColumnContent(
    private val profileTabs: List<ProfileTabItem>,
    private val viewModel: ThirdProfileViewModel,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val scope: CoroutineScope,
    private val userId: String,
    private val scrollStates: List<LazyStaggeredGridState>,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val handleClickFollowUser: (IPostModel) -> Unit
) {
    @Composable
    fun Content() {
        // The column and the tab strip use the same light grey, so the strip, drawn above the
        // pager by zIndex(1f), blends with the page behind it.
        val backgroundColor = Color(0xFFFAFAFA)
        Column(
            modifier = Modifier
                .background(color = backgroundColor)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // tabItemCounts is positional: the post count comes first and the comment count
            // second, matching pages 0 and 1 in ThirdProfilePageContent, and both read 0 until
            // profileNumberInfo is set. Labels pair with counts by index in profileTabs order.
            CustomTabs(
                rowModifier = Modifier.height(48.dp),
                indicatorModifier = Modifier
                    .width(22.dp)
                    .height(4.dp)
                    .background(tabIndicatorDefaultColor, RoundedCornerShape(8.dp)),
                tabs = profileTabs.map { stringResource(it.title) },
                tabItemCounts = listOf(
                    viewModel.profileNumberInfo?.postNumber ?: 0,
                    viewModel.profileNumberInfo?.commentNumber ?: 0
                ),
                selectedTab = viewModel.selectedTabIndex,
                modifier = Modifier
                    .zIndex(1f)
                    .fillMaxWidth()
                    .background(color = backgroundColor)
                    .padding(horizontal = 24.dp),
                onTabSelected = remember(
                    coroutineScope,
                    pagerState,
                ) {
                    { index ->
                        coroutineScope.launch {
                            // The remember keys keep one lambda across recompositions and rebuild
                            // it only when coroutineScope or pagerState changes. Each tap launches
                            // its own coroutine.
                            pagerScroll(
                                pagerState = pagerState,
                                index = index
                            )
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.height(4.dp))
            // beyondViewportPageCount = 2 keeps up to two pages on each side composed, so both
            // tabs' grids stay alive while off screen. userScrollEnabled gates only swipes, and
            // the tab-tap path shown here does not check isFetching.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 2,
                userScrollEnabled = !viewModel.isFetching
            ) { page ->
                ThirdProfilePageContent(
                    viewModel,
                    pullRefreshState,
                    scope,
                    userId,
                    scrollStates,
                    sharedViewModel,
                    navController,
                    handleClickFollowUser
                ).run { Content(page = page) }
            }
        }
    }
}
