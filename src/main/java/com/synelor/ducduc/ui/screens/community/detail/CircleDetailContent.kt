/*
 * Lays out the body of the circle detail screen: a tab row at the top, a horizontally paged area,
 * and an optional strip of template tags at the bottom. The caller owns the PagerState that tab
 * clicks animate. Each page is built by CircleDetailPageContent from the same view model, refresh
 * state, per-page scroll states and NavController. The view model also supplies the highlighted
 * tab index and decides whether swiping between pages is allowed.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController

import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.components.common.tag.TemplateTagList
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Two coroutine scopes come in: coroutineScope only drives the tab-click page animation, while
 * scope is passed on to each page's content.
 */
@Composable
internal fun CircleDetailContent(
    viewModel: CircleDetailViewModel,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    circle: CircleModel,
    scope: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    scrollStates: List<LazyStaggeredGridState>,
    sharedViewModel: SharedViewModel,
    navController: NavController
) {
    Column(
        modifier = Modifier
            .background(Color(0xFFFAFAFA))
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The highlighted tab comes from viewModel.selectedTabIndex, not from pagerState, so the
        // indicator follows the pager only if that index is kept in step with it.
        CustomTabs(
            modifier = Modifier
                .height(48.dp),
            indicatorModifier = Modifier
                .width(22.dp)
                .height(4.dp)
                .background(tabIndicatorDefaultColor, RoundedCornerShape(8.dp)),
            tabs = CurrentTabs.map { stringResource(it.title) },
            selectedTab = viewModel.selectedTabIndex,
            rowModifier = Modifier
                .zIndex(1f)
                .fillMaxWidth()
                .background(Color(0xFFFAFAFA))
                .padding(horizontal = 24.dp),
            onTabSelected = {
                coroutineScope.launch {
                    // The tab index is used directly as the page index, so CurrentTabs must list
                    // tabs in the same order as the pager's pages.
                    pagerState.animateScrollToPage(it)
                }
            },
        )

        // The pager's weight(1f) makes it take all height left between the tab row and the
        // optional template strip.
        Spacer(modifier = Modifier.height(4.dp))
        // 添加Pager
        HorizontalPager(
            state = pagerState, userScrollEnabled = !viewModel.isFetching(),modifier = Modifier
                .weight(1f)
        ) { page ->
            CircleDetailPageContent(
                viewModel, circle, scope, pullRefreshState, scrollStates, sharedViewModel, navController
            )(this, page)
        }
        // The strip is skipped both when templates is null and when it is empty, so no blank bar
        // is shown.
        val templates = circle.templates
        if (templates != null) {
            if (templates.isNotEmpty()) {
                // Padding is applied before height, so the 34dp holds the content and the strip
                // measures 34 + 10 + 10 = 54dp tall.
                Row(
                    modifier = Modifier
                        .background(Color.White)
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                        .height(34.dp),

                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This label is a fixed literal rather than a string resource, unlike the tab
                    // titles.
                    Text(
                        color = textMainColor.copy(alpha = 0.5f),
                        text = "他们在玩",
                        style = MaterialTheme.typography.labelLarge,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    Spacer(modifier = Modifier.width(12.dp))


                    // The NavController is handed over so the tag list can navigate from the tags
                    // it shows.
                    TemplateTagList(
                        templateList = templates,
                        navController = navController,
                    )
                }
            }
        }
    }
}
