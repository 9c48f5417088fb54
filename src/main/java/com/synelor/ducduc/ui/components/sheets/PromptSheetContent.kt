/*
 * Builds the body of the prompt sheet inside a column: first a wrapping row of the already chosen
 * prompts, then a tab row and a swipeable pager with one tab and one page per prompt group. The
 * tab row and the pager share one PagerState. Tapping a tab animates the pager, and the pager's
 * current page decides which tab is highlighted, so swiping also moves the highlight. Groups are
 * read from PromptSheetViewModel.prompts. While that list is null or empty, only the chosen-prompt
 * row is drawn. PromptChipLabel draws the text on a single prompt button.
 */
package com.synelor.ducduc.ui.components.sheets

import android.content.Context
import android.util.DisplayMetrics
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.launch

/**
 * 提示词抽屉的内容：上方是已选的提示词（可点掉），下方按分组分页，每页是该组的提示词。
 * paddingSide 是左右边距（随屏幕宽度缩放）。
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalPagerApi::class)
@Composable
fun ColumnScope.PromptSheetContent(
    paddingSide: Dp,
    selectedList: SnapshotStateList<PromptItem>,
    drawViewModel: DrawViewModel,
    promptSheetViewModel: PromptSheetViewModel,
    state: PagerState,
    displayMetrics: DisplayMetrics,
    context: Context,
) {
    // This scope belongs to this composition. Tab clicks use it to launch animateScrollToPage,
    // which is a suspend function and cannot be called from onTabSelected directly.
    val scope = rememberCoroutineScope()
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = paddingSide, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The content from PromptSheetFlowRowContent is invoked with this FlowRow's scope as its
        // receiver, so its children are laid out by the FlowRow with its 12dp spacing.
        with(PromptSheetFlowRowContent(drawViewModel, selectedList)) { this@FlowRow.invoke() }
    }

    // A null value means the groups have not loaded yet or the fetch failed, and it is treated
    // like an empty list. Returning early keeps the tabs and the pager from being composed with
    // zero groups.
    val groups = promptSheetViewModel.prompts.value.orEmpty()
    if (groups.isEmpty()) return
    // Tab titles come from each group's ui text, with null shown as an empty title. Tab index n
    // and pager page n both refer to the n-th entry of groups.
    CustomTabs(
        tabs = groups.map { it.ui.orEmpty() },
        rowModifier = Modifier.padding(horizontal = paddingSide),
        selectedTab = state.currentPage,
        onTabSelected = { index -> scope.launch { state.animateScrollToPage(index) } },
    )
    // The page count equals the group count. The page index is passed straight to PromptSheetPage,
    // so with 3 groups the pages are 0, 1 and 2. The pager has a fixed height of 250dp, whatever
    // each page's content needs.
    HorizontalPager(
        count = groups.size,
        state = state,
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp)
    ) { page ->
        PromptSheetPage(paddingSide.value, promptSheetViewModel, selectedList, displayMetrics, drawViewModel, context)
            .invoke(this, page)
    }
}

/** 提示词按钮上的文字，已选时白字 */
@Composable
fun RowScope.PromptChipLabel(item: PromptItem, selected: Boolean) {
    // A null ui is shown as empty text. The text is white when selected and the theme's default
    // text color otherwise.
    Text(
        text = item.ui ?: "",
        color = if (selected) Color.White else textDefaultColor,
        fontSize = 14.sp,
        lineHeight = 21.sp,
        fontFamily = sourceHanMedium
    )
}
