package com.synelor.ducduc.ui.components.ducduc

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import kotlinx.coroutines.launch

/**
 * 一个标签在标签行中的位置（左边距和宽度）。
 */
@Immutable
class DucDucTabPositions(val left: Dp, val width: Dp) {
    val right: Dp get() = left + width
}

/**
 * 让指示器移动到 [currentTabPosition] 对应标签的下方，并随选中标签变化做动画。
 */
fun Modifier.tabIndicatorOffset2(currentTabPosition: DucDucTabPositions): Modifier = composed {
    val currentTabWidth by animateDpAsState(
        targetValue = currentTabPosition.width,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "tabWidth"
    )
    val indicatorOffset by animateDpAsState(
        targetValue = currentTabPosition.left,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "tabOffset"
    )
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset)
        .width(currentTabWidth)
}

private enum class TabSlots { Tabs, Divider, Indicator }

/**
 * 可横向滚动的标签行。与 Material 的 ScrollableTabRow 不同，这里不给标签设最小宽度，
 * 每个标签按自身内容宽度排列；选中标签变化时把它滚到尽量居中的位置。
 */
@Composable
fun DucDucScrollableTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    edgePadding: Dp = 0.dp,
    indicator: @Composable (tabPositions: List<DucDucTabPositions>) -> Unit = { tabPositions ->
        if (selectedTabIndex in tabPositions.indices) {
            Box(
                Modifier
                    .tabIndicatorOffset2(tabPositions[selectedTabIndex])
                    .height(2.dp)
                    .background(tabIndicatorDefaultColor)
            )
        }
    },
    divider: @Composable () -> Unit = { HorizontalDivider() },
    tabs: @Composable () -> Unit,
) {
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // 上次滚动到的选中标签，选中变化后才再滚动
    val scrolledTab = remember { intArrayOf(-1) }

    SubcomposeLayout(
        modifier
            .background(backgroundColor)
            .fillMaxWidth()
            .wrapContentSize(Alignment.CenterStart)
            .horizontalScroll(scrollState)
            .selectableGroup()
            .clipToBounds()
    ) { constraints ->
        val padding = edgePadding.roundToPx()
        val tabConstraints = constraints.copy(minWidth = 0)
        val tabPlaceables = subcompose(TabSlots.Tabs, tabs).map { it.measure(tabConstraints) }

        var layoutWidth = padding * 2
        var layoutHeight = 0
        tabPlaceables.forEach {
            layoutWidth += it.width
            layoutHeight = maxOf(layoutHeight, it.height)
        }

        layout(layoutWidth, layoutHeight) {
            val tabPositions = mutableListOf<DucDucTabPositions>()
            var left = padding
            tabPlaceables.forEach {
                it.placeRelative(left, 0)
                tabPositions.add(DucDucTabPositions(left = left.toDp(), width = it.width.toDp()))
                left += it.width
            }

            subcompose(TabSlots.Divider, divider).forEach {
                val placeable = it.measure(
                    constraints.copy(minHeight = 0, minWidth = layoutWidth, maxWidth = layoutWidth)
                )
                placeable.placeRelative(0, layoutHeight - placeable.height)
            }

            subcompose(TabSlots.Indicator) { indicator(tabPositions) }.forEach {
                it.measure(Constraints.fixed(layoutWidth, layoutHeight)).placeRelative(0, 0)
            }

            // 选中标签居中，但不超出可滚动范围
            val tab = tabPositions.getOrNull(selectedTabIndex)
            if (tab != null && scrolledTab[0] != selectedTabIndex) {
                scrolledTab[0] = selectedTabIndex
                val visibleWidth = layoutWidth - scrollState.maxValue
                val centered = tab.left.roundToPx() - (visibleWidth / 2 - tab.width.roundToPx() / 2)
                val target = centered.coerceIn(0, scrollState.maxValue)
                if (target != scrollState.value) {
                    coroutineScope.launch { scrollState.animateScrollTo(target) }
                }
            }
        }
    }
}
