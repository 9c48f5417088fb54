/*
 * A nested-scroll connection turns the vertical drag that the wrapped content leaves unused into
 * one signed offset in the state: positive opens the header, negative opens the footer. The layout
 * translates content, header and footer from that single value. onPostScroll grows the offset and
 * onPreScroll shrinks it first when the finger reverses. At release, onPreFling decides whether to
 * call onRefresh or onLoadMore and animates to the resting offset. Trigger distances are written
 * into the state after each composition. A keyed effect moves the offset again when the caller
 * flips isRefreshing or isLoading.
 */
package com.synelor.ducduc.ui.components.atoms.pullrefresh

import androidx.compose.animation.core.animate
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// 手指移动距离与指示器移动距离的比例
private const val DragMultiplier = 0.5f

// 触发刷新 / 加载更多的最小拖动距离
private val TriggerDistance = 64.dp

/**
 * Pull-to-refresh and pull-up-to-load-more around a scrollable [content]. Pulling down past the top
 * of the content shows the header and, released past the trigger distance, calls [onRefresh];
 * pulling up past the end shows the footer and calls [onLoadMore]. The header stays open while
 * [UltraSwipeRefreshState.isRefreshing] is true, the footer while
 * [UltraSwipeRefreshState.isLoading] is true; the caller sets and clears both flags.
 */
@Composable
fun UltraSwipeRefresh(
    state: UltraSwipeRefreshState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit = {},
    modifier: Modifier = Modifier,
    headerScrollMode: NestedScrollMode = NestedScrollMode.Translate,
    footerScrollMode: NestedScrollMode = NestedScrollMode.Translate,
    refreshEnabled: Boolean = true,
    loadMoreEnabled: Boolean = true,
    headerIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { SwipeRefreshHeader(it) },
    footerIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { SwipeRefreshFooter(it) },
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val triggerPx = with(LocalDensity.current) { TriggerDistance.toPx() }
    var headerHeight by remember { mutableIntStateOf(0) }
    var footerHeight by remember { mutableIntStateOf(0) }

    // Runs after every composition because the indicator heights only arrive through
    // onSizeChanged. For example, at density 2 triggerPx is 128, and a 144 px header raises the
    // refresh trigger to 144.
    SideEffect {
        state.refreshTrigger = maxOf(triggerPx, headerHeight.toFloat())
        state.loadMoreTrigger = maxOf(triggerPx, footerHeight.toFloat())
    }

    // The connection is remembered once per state, so it reads the newest callbacks and enable
    // flags through these holders instead of being recreated.
    val currentOnRefresh by rememberUpdatedState(onRefresh)
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val canRefresh by rememberUpdatedState(refreshEnabled)
    val canLoadMore by rememberUpdatedState(loadMoreEnabled)

    // 松手后指示器停留的位置：刷新中停在头部高度，加载中停在底部高度，否则收起
    fun restingOffset(): Float = when {
        // Refresh is checked first, so it wins if both flags are set. A disabled direction
        // collapses to 0 even while its flag is true.
        state.isRefreshing && canRefresh -> headerHeight.toFloat()
        state.isLoading && canLoadMore -> -footerHeight.toFloat()
        else -> 0f
    }

    // A one-slot holder shared by the connection and the effect. Each new animation or drag
    // cancels the job stored here, so only one coroutine writes indicatorOffset at a time.
    val animation = remember { arrayOfNulls<Job>(1) }
    fun animateOffsetTo(target: Float) {
        animation[0]?.cancel()
        animation[0] = scope.launch {
            // Starting from the current offset lets an interrupted animation carry on from
            // wherever it stopped.
            animate(state.indicatorOffset, target) { value, _ -> state.indicatorOffset = value }
        }
    }

    // 刷新 / 加载状态变化后，松手状态下把指示器移到对应的位置
    val resting = restingOffset()
    // Keyed on the computed rest position, so it reruns when a flag change or a new indicator
    // height moves that position. For example, clearing isRefreshing changes it from headerHeight
    // to 0 and the header slides shut. During a drag it does nothing, and the release animates
    // instead.
    LaunchedEffect(resting) {
        if (!state.isSwipeInProgress) animateOffsetTo(resting)
    }

    val connection = remember(state) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only finger drags move the indicator. Flings and other scroll sources pass
                // straight through, so momentum never opens the header or footer.
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                val offset = state.indicatorOffset
                val dy = available.y
                // 指示器展开时，反方向的滑动先收起指示器
                val newOffset = when {
                    // Reversal is clamped at 0 so one drag cannot cross from header to footer. For
                    // example, offset 30 with dy -50 gives 0 and uses only -30, leaving -20 for
                    // the child.
                    offset > 0f && dy < 0f -> (offset + dy).coerceAtLeast(0f)
                    offset < 0f && dy > 0f -> (offset + dy).coerceAtMost(0f)
                    else -> return Offset.Zero
                }
                animation[0]?.cancel()
                state.isSwipeInProgress = true
                state.indicatorOffset = newOffset
                // Only the part actually used is reported, so the remainder still reaches the
                // child in the same frame.
                return Offset(0f, newOffset - offset)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                val offset = state.indicatorOffset
                val dy = available.y
                // This only sees drag the child could not use, so a pull down starts once the
                // content is at its top. The sign of the offset must match the direction, and
                // neither direction opens while the other action is running.
                val pullDown = dy > 0f && offset >= 0f && canRefresh && !state.isLoading
                val pullUp = dy < 0f && offset <= 0f && canLoadMore && !state.isRefreshing
                if (!pullDown && !pullUp) return Offset.Zero
                animation[0]?.cancel()
                state.isSwipeInProgress = true
                // The offset moves at half the finger distance and is capped at twice the trigger.
                // For example, with a 128 px trigger a 100 px drag adds 50 px, and the header
                // never passes 256 px.
                val limit = if (pullDown) state.refreshTrigger * 2 else state.loadMoreTrigger * 2
                state.indicatorOffset = (offset + dy * DragMultiplier).coerceIn(-limit, limit)
                // All of dy is reported as used, even though the offset moved only half of it, so
                // outer scrollers do not move too.
                return Offset(0f, dy)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // A release that never moved the indicator leaves the fling to the child
                // untouched.
                if (!state.isSwipeInProgress) return Velocity.Zero
                state.isSwipeInProgress = false
                val offset = state.indicatorOffset
                // Uses the offset at release. If a refresh is already running, onRefresh is not
                // called again and the offset just settles back to the header height.
                if (offset >= state.refreshTrigger && !state.isRefreshing) {
                    currentOnRefresh()
                } else if (offset <= -state.loadMoreTrigger && !state.isLoading) {
                    currentOnLoadMore()
                }
                // The rest position is read after the callback. If onRefresh sets isRefreshing
                // synchronously, the header animates to its open height. Otherwise it heads to 0
                // until the keyed effect reacts to the flag.
                animateOffsetTo(restingOffset())
                // When the indicator was open, the whole fling velocity is used up so the content
                // does not fling while the indicator settles.
                return if (offset != 0f) available else Velocity.Zero
            }
        }
    }

    // Clipping hides the header and footer while they sit outside the box.
    Box(modifier = modifier.nestedScroll(connection).clipToBounds()) {
        Box(
            modifier = Modifier.graphicsLayer {
                val offset = state.indicatorOffset
                // With any mode other than Translate, the content stays still and only the
                // indicator slides over it.
                translationY = when {
                    offset > 0f && headerScrollMode == NestedScrollMode.Translate -> offset
                    offset < 0f && footerScrollMode == NestedScrollMode.Translate -> offset
                    else -> 0f
                }
            }
        ) {
            content()
        }
        // 头部指示器位于内容上边缘之外，随下拉距离滑入
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .onSizeChanged { headerHeight = it.height }
                .graphicsLayer {
                    // At rest the header sits its own height above the top edge. For example, a 64
                    // px header with offset 40 shows its bottom 40 px. Negative offsets are
                    // clamped, so a pull up never moves it.
                    translationY = state.indicatorOffset.coerceAtLeast(0f) - headerHeight
                }
        ) {
            headerIndicator(state)
        }
        // 底部指示器位于内容下边缘之外，随上拉距离滑入
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .onSizeChanged { footerHeight = it.height }
                .graphicsLayer {
                    // This mirrors the header: at rest the footer sits just below the bottom edge,
                    // and only negative offsets pull it up into view.
                    translationY = state.indicatorOffset.coerceAtMost(0f) + footerHeight
                }
        ) {
            footerIndicator(state)
        }
    }
}
