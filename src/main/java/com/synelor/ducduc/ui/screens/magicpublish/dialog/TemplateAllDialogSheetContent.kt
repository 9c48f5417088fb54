/*
 * Draws the full-screen template picker sheet: a header row with a centered title and a close
 * button, a category tab row, and a horizontal pager with one template grid per tab. Tapping a tab
 * launches a coroutine in the caller's scope that animates the shared pagerState to that page. The
 * pager then builds each visible page through TemplateAllDialogPage. Closing goes through both
 * view models, so the caller must pass the same instances that control whether the sheet is shown.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.top.TemplateCategoryTabRow
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.PagerScope

/**
 * Extends ColumnScope, so it can only be called inside a Column. The caller owns all state passed
 * in (pager, scroll, refresh and scope), and this function only reads or drives it.
 */
@Composable
fun ColumnScope.TemplateAllDialogSheetContent(
    pagerState: PagerState,
    viewModel: AIMagicViewModel,
    sharedViewModel: SharedViewModel,
    templateTabs: List<TemplateTab>,
    scope: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    currentTabScrollState: LazyStaggeredGridState,
    mutationViewModel: MutationViewModel,
) {
    // The status bar height comes from a composition local, so the sheet recomposes if that value
    // changes.
    val statusBarHeight = LocalStatusBarHeight.current

    // Padding comes before clip and background, so the top gap stays see-through and only the
    // panel gets white fill with rounded top corners. For example, with a 24dp status bar the
    // white panel starts 74dp from the top.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(top = statusBarHeight + 50.dp)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 标题 + 关闭按钮
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 6.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With SpaceBetween, this spacer balances the close button on the right (12 + 10 + 12
            // = 34dp wide), which keeps the title roughly centered.
            Spacer(modifier = Modifier.width(32.dp))

            Text(
                text = stringResource(R.string.select_template),
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
                color = textMainColor,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium
            )
            // The 12dp padding sits inside the clickable area, so the tap target is about 34dp
            // even though the icon is only 10dp.
            Box(
                modifier = Modifier
                    .padding(12.dp)
                    .noEffectClickable {
                        // Both the view model's dialog state and the shared
                        // isShowMoreTemplateDialog flag are cleared. If either call were dropped,
                        // the two views of whether the sheet is open would disagree.
                        viewModel.allTemplateDialogClose()
                        // 关闭更多弹窗状态
                        sharedViewModel.isShowMoreTemplateDialog = false
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_btn_close),
                    contentDescription = null,
                    modifier = Modifier.size(10.dp),
                    tint = Color.Black
                )
            }
        }

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The selected tab comes from viewModel.currentDialogTabIndex, not from pagerState.
            // Swipes update the highlight only if that index is kept in sync elsewhere.
            TemplateCategoryTabRow(
                templateTabs,
                viewModel.currentDialogTabIndex,
                false,
                false,
                animateToTab = { index ->
                    scope.launch {
                        // The animation suspends, so it runs in a launched coroutine rather than
                        // in the click callback itself.
                        animateToTab(pagerState, index)
                    }
                })
        }

        // Pager 内容区域
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 10.dp)
        ) { pageIndex ->
            TemplateAllDialogPage(
                pageIndex = pageIndex,
                templateTabs = templateTabs,
                viewModel = viewModel,
                pullRefreshState = pullRefreshState,
                scope = scope,
                currentTabScrollState = currentTabScrollState, // 传递滚动状态
                mutationViewModel = mutationViewModel,
            )
        }
    }
}

/** 点标签：分页动画滚到该标签页 */
private suspend fun animateToTab(pagerState: PagerState, index: Int) {
    // This suspends until the pager finishes animating to the index, or until the coroutine is
    // cancelled.
    pagerState.animateScrollToPage(index)
}

/** 分页中的一页：该标签的模板网格（[TemplateAllDialogPageContent]） */
@Composable
private fun PagerScope.TemplateAllDialogPage(
    pageIndex: Int,
    templateTabs: List<TemplateTab>,
    viewModel: AIMagicViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    scope: CoroutineScope,
    currentTabScrollState: LazyStaggeredGridState,
    mutationViewModel: MutationViewModel,
) {
    // Each page builds its content with the same scroll and pull-refresh state objects, so every
    // page shares one grid scroll position and one refresh indicator. The result is then invoked
    // with this page's index.
    val page = TemplateAllDialogPageContent(templateTabs, viewModel, pullRefreshState, scope, currentTabScrollState, mutationViewModel)
    page(pageIndex)
}
