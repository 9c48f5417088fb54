/*
 * Lays out the hot-material panel as a row: a 72 dp vertical tab strip on a gray background on the
 * left, and a horizontal pager of pages on the right. Tapping a tab launches a coroutine that
 * animates the pager to that tab's index, so tab position and page index must line up. Each page
 * gets the same model, refresh state, tab list, modifier and context. An empty tab list swaps the
 * pager for a placeholder.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.VerticalTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.screens.community.square.CommunityTabItem
import com.synelor.ducduc.ui.theme.BGGrayColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun HotMaterialPanelContent(
    model: HotMaterialViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    communityTabs: State<List<CommunityTabItem>>,
    pullRefreshState: UltraSwipeRefreshState,
    modifier: Modifier,
    context: Context
) {
    Row(
        Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The highlighted tab is read from the view model, not from pagerState. Tapping a tab only
        // scrolls the pager, so the highlight moves only when the model's selectedTabIndex
        // changes.
        val selectedTab = model.selectedTabIndex
        VerticalTabs(
            communityTabs.value.map { it.title },
            selectedIndex = selectedTab,
            onTabSelected = { index, _ ->
                scope.launch {
                    // animateScrollToPage suspends, which is why it runs inside scope.launch
                    // rather than directly in the click callback.
                    pagerState.animateScrollToPage(index)
                }
            },
            modifier = Modifier
                .width(72.dp)
                .background(BGGrayColor)
                .fillMaxHeight(),
            type = SizeType.Small,
        )
        // Reading communityTabs.value here re-runs this check whenever the tab list changes. An
        // empty list shows EmptyContent while the tab strip stays, with no titles.
        if (communityTabs.value.isNotEmpty()) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                HotMaterialPagerPage(page, model, pullRefreshState, communityTabs, modifier, context)
            }
        } else {
            EmptyContent()
        }
    }
}
