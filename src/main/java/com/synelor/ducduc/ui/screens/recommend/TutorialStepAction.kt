/*
 * Runs in three phases. First it scrolls the feed to the top and suspends until item 0 is the
 * first visible item. Then it stops if the tutorial has moved past this step. Last it computes the
 * geometry and writes the highlight, radius, image and pointer fields of TutorialViewModel.
 * Without a scroll state it skips the waiting and uses fallbacks.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.tutorial.POINTER_WIDTH
import com.synelor.ducduc.ui.tutorial.TUTORIAL_ASPECT
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import kotlinx.coroutines.flow.first

/**
 * 首页新手引导的一步（id 1..TuTorialCount）：算出要高亮的区域、引导图与手指的位置（根坐标，px），
 * 写入 TutorialViewModel，由 TutorialLauncher 绘制。
 * 1：第一条内容卡片；2：该卡片底部的互动栏；3：底部导航中间的创作入口。
 * 列表视口的顶端按“底栏顶端 - 视口高度”推算，底栏位置未知时按 56dp 的底栏计算。
 */
internal suspend fun tutorialStepAction(
    density: Density,
    id: Int,
    tutorialViewModel: TutorialViewModel,
    currentTabScrollState: LazyStaggeredGridState?,
    sharedViewModel: SharedViewModel,
    width: Dp,
    screenWidthDp: Int,
    screenHeightDp: Int,
) {
    // 引导从列表顶部开始
    if ((currentTabScrollState?.firstVisibleItemIndex ?: 0) > 0) {
        // scrollToItem suspends until the jump is applied, so the layout read afterwards reflects
        // the top of the list.
        currentTabScrollState?.scrollToItem(0)
    }
    // 新用户进首页时列表可能还在加载：等第一条内容排好再取它的位置；等待期间教程已换步则作废
    currentTabScrollState?.let { state -> snapshotFlow { state.layoutInfo.visibleItemsInfo.firstOrNull()?.index == 0 }.first { it } }
    // step counts from 0 while id starts at 1, so id 1 goes on only at step 0.
    if (tutorialViewModel.step != id - 1) return
    with(density) {
        val screenWidth = screenWidthDp.dp.toPx()
        val screenHeight = screenHeightDp.dp.toPx()
        val cardWidth = width.toPx()
        val cardHeight = cardWidth / TUTORIAL_ASPECT
        val gap = 8.dp.toPx()
        val bottomBarTop = sharedViewModel.mineAppBarPos?.top ?: (screenHeight - 56.dp.toPx())

        val layoutInfo = currentTabScrollState?.layoutInfo
        // With no scroll state the viewport height counts as 0, so viewportTop equals
        // bottomBarTop.
        val viewportTop = bottomBarTop - (layoutInfo?.viewportSize?.height ?: 0)
        val firstItem = layoutInfo?.visibleItemsInfo?.firstOrNull()
        val firstCard = firstItem?.let {
            val top = viewportTop + it.offset.y
            // The bottom is capped at bottomBarTop, so a tall first item is never highlighted
            // beneath the bar.
            Rect(
                it.offset.x.toFloat(),
                top,
                (it.offset.x + it.size.width).toFloat(),
                minOf(top + it.size.height, bottomBarTop)
            )
        }

        val highlight: Rect = when (id) {
            1 -> firstCard ?: Rect(0f, viewportTop, screenWidth, viewportTop + screenWidth)
            2 -> {
                val card = firstCard ?: Rect(0f, viewportTop, screenWidth, viewportTop + screenWidth)
                // Step 2 keeps the bottom 48dp strip of the card and never starts above the card's
                // top, so a card shorter than 48dp is highlighted whole.
                Rect(card.left, (card.bottom - 48.dp.toPx()).coerceAtLeast(card.top), card.right, card.bottom)
            }
            else -> {
                val half = 36.dp.toPx()
                Rect(screenWidth / 2 - half, bottomBarTop, screenWidth / 2 + half, screenHeight)
            }
        }
        tutorialViewModel.clippedResPos = listOf(highlight)
        tutorialViewModel.clippedRadius = listOf(if (id == 3) 36 else 12)
        tutorialViewModel.overlayResPos = emptyList()

        // 引导图放在高亮区域下方，放不下时放到上方
        val cardLeft = (screenWidth - cardWidth) / 2
        val below = highlight.bottom + gap
        // Example: highlight bottom 600px, gap 20px, image 300px tall, bottomBarTop 1000px. Since
        // 620 + 300 fits above the bar, the image top is 620. Otherwise the image goes above the
        // highlight, clamped at 0.
        val cardTop = if (below + cardHeight <= bottomBarTop) below else (highlight.top - gap - cardHeight).coerceAtLeast(0f)
        tutorialViewModel.tutorialPos = Offset(cardLeft, cardTop)

        // 手指指向高亮区域中心
        val pointerWidth = POINTER_WIDTH.dp.toPx()
        // The pointer is centred horizontally on the target, with its top edge at the target's
        // vertical centre.
        tutorialViewModel.tutorialPointerPos = Offset(highlight.center.x - pointerWidth / 2, highlight.center.y)
        tutorialViewModel.tutorialPointerFlip = highlight.center.x > screenWidth / 2
        tutorialViewModel.tutorialPointerDirection = 0f
    }
}
