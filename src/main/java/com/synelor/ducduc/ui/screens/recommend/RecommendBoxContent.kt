/*
 * Builds the recommend screen as a two-layer backdrop, with the discover header on the back layer
 * and the recommend column on the front layer. RecommendBoxContent passes its arguments through to
 * RecommendColumnContent, but swaps the tab list for a State wrapper and a null scroll state for a
 * locally remembered one. It hands the header the offset that BackdropLayout reports.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CommonHeader
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RecommendBoxContent(
    viewModel: RecommendViewModel,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    recommendTabs: List<RecommendTabItem>,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    context: Context,
    pullRefreshState: UltraSwipeRefreshState,
    scope: CoroutineScope,
    currentTabScrollState: LazyStaggeredGridState?,
    navController: NavController,
    handleClickFollowUser: (IPostModel) -> Unit,
) {
    // The State always holds the latest recommendTabs, and the front-layer lambda reads the list
    // through it, so a new tab list reaches RecommendColumnContent.
    val tabsState = rememberUpdatedState(recommendTabs)
    // 还没有 Tab 时没有对应的滚动状态，用本次组合记住的一个占位（此时只显示空视图）
    val gridState = currentTabScrollState ?: rememberLazyStaggeredGridState()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Both peekHeight and shapePadding are built from this zero, so each is passed as 0.dp.
        val offset = 0f
        // The back-layer lambda gets a header offset from BackdropLayout and passes it unchanged
        // to the header; its second parameter is ignored.
        BackdropLayout(
            peekHeight = Dp(offset),
            shapePadding = Dp(offset),
            frontLayerContent = {
                RecommendColumnContent(
                    viewModel = viewModel,
                    coroutineScope = coroutineScope,
                    pagerState = pagerState,
                    recommendTabs = tabsState,
                    mutationViewModel = mutationViewModel,
                    sharedViewModel = sharedViewModel,
                    context = context,
                    pullRefreshState = pullRefreshState,
                    scope = scope,
                    currentTabScrollState = gridState,
                    navController = navController,
                    handleClickFollowUser = handleClickFollowUser
                )
            },
            backLayerContent = { headerOffset, _ ->
                RecommendHeaderContent(navController, headerOffset)
            }
        )
    }
}

/**
 * Resolves the discover title from resources on each composition and passes it, the offset and the
 * NavController to CommonHeader in that positional order.
 */
@Composable
internal fun RecommendHeaderContent(
    navController: NavController,
    headerOffset: Float,
) {
    CommonHeader(
        stringResource(R.string.title_discover),
        headerOffset,
        navController
    )
}
