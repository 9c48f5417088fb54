/*
 * Renders a horizontally scrolling row of text tabs, with an animated indicator under the selected
 * tab and an optional footer below. Each tab's Text writes its root x and width into shared state
 * lists as it is laid out. Once the selected tab reports a nonzero width, the indicator appears,
 * placed relative to the wrapping Box. The caller owns the selection: taps only call
 * onTabSelected, so the caller must pass the new index back as selectedTab. Tabs can show a count
 * capped at "999+" and a red dot over the text's top-right corner.
 */
package com.synelor.ducduc.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * Tabs modifier 适用于包含多个tab、需要tab切换的容器
 * rowModifier，用来描述 LazyRow 的行为
 * textModifier，tab 文本的 size
 * indicatorModifier，可选，tab 导航线或者色块的 size
 * */

@Composable
fun CustomTabs(
    tabs: List<String>,
    color: Color = Color(0xFF3F3C44),
    indicatorModifier: Modifier = Modifier,
    rowModifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    tabSpacing: Dp = 24.dp,
    tabHeight: Float = 40f,
    textLineHeight: TextUnit = TextUnit.Unspecified,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    modifier: Modifier = Modifier,
    selectedTab: Int = 0,// default 0
    onTabSelected: (Int) -> Unit = {},
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    redDots: List<Int>? = null,
    tabItemCounts: List<Int>? = null,
    footer: (@Composable (selectedTabIndex: Int) -> Unit)? = null
) {
    // The footer is placed after the tab Box in this Column, so it always sits below both the tabs
    // and the indicator.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = horizontalAlignment,
    ) {
        // Keyed on tabs.size, so a change in tab count rebuilds both lists filled with zeros. The
        // layout callback replaces each list with a new one rather than mutating it, which is what
        // makes the state change visible and triggers recomposition.
        val tabPositions = remember(tabs.size) { mutableStateOf(MutableList(tabs.size) { 0f }) }
        val tabWidths = remember(tabs.size) { mutableStateOf(MutableList(tabs.size) { 0f }) }
        // Not keyed, so once it is true it stays true for this composable, even after tabs or
        // selectedTab change.
        val tabsMeasured = remember { mutableStateOf(false) }
        val boxRootX = remember { mutableStateOf(0f) }

        // The Box's own root x is recorded so the indicator, placed inside this Box, can turn the
        // tabs' root x values into Box-relative offsets.
        Box(modifier = Modifier.onGloballyPositioned { boxRootX.value = it.positionInRoot().x }) {
            LazyRow(
                modifier = rowModifier,
                horizontalArrangement = Arrangement.spacedBy(tabSpacing),
                verticalAlignment = verticalAlignment
            ) {
                // The index from itemsIndexed is always below tabs.size, so it is a valid slot in
                // both position lists.
                itemsIndexed(tabs) { index, tabText ->
                    val countText = if ((tabItemCounts?.getOrNull(index) ?: 0) > 0) " ${if ((tabItemCounts?.get(index) ?: 0) > 999) "999+" else (tabItemCounts?.get(index) ?: 0)}" else ""
                    val tabTitle = tabText + countText
                    val isSelected = index == selectedTab
                    // Unselected tabs use the same color at 40% alpha, and the bold font marks the
                    // selected tab.
                    val textColor = if (isSelected) color else color.copy(alpha = 0.4f)
                    val fontFamily = if (isSelected) sourceHanBold else sourceHanRegular

                    Text(
                        text = tabTitle,
                        modifier = textModifier
                            .noEffectClickable { onTabSelected(index) }
                            .onGloballyPositioned { coordinates ->
                                // Calculate tab width and position
                                val positions = tabPositions.value.toMutableList()
                                // Both lists are copied before writing, so the update replaces the
                                // state value instead of editing the list it already holds.
                                val widths = tabWidths.value.toMutableList()

                                // This x is in root coordinates; the outer Box's root x is
                                // subtracted when placing the indicator.
                                val relativeX = coordinates.positionInRoot().x
                                // This callback fires again whenever the item moves, for example
                                // when the LazyRow scrolls, so stored positions follow the scroll.
                                positions[index] = relativeX
                                widths[index] = coordinates.size.width.toFloat()

                                tabPositions.value = positions
                                tabWidths.value = widths

                                // Mark measured once the selected tab has a size
                                if (index == selectedTab && widths[index] > 0) {
                                    // The indicator waits for this flag, so it never animates from
                                    // a zero width.
                                    tabsMeasured.value = true
                                }
                            }
                            .drawWithContent {
                                drawContent()
                                // 绘制红点
                                if (redDots?.getOrNull(index) == 1) {
                                    // With these sizes, both circles are centred at x = width −
                                    // 14dp and y = 10dp. The white ring has a radius of 8dp and is
                                    // drawn first, so the 6dp red dot sits on top of it.
                                    val radius = 6.dp.toPx()
                                    val paddingEnd = 8.dp.toPx()
                                    val paddingTop = 4.dp.toPx()
                                    // x轴在文本右侧，y轴在文本顶部
                                    // 先绘制白色外圈（略大一圈）
                                    drawCircle(
                                        color = Color.White,
                                        radius = radius + 2.dp.toPx(),
                                        center = Offset(
                                            x = size.width - paddingEnd - radius,
                                            y = paddingTop + radius
                                        )
                                    )
                                    // 再绘制红色小圆点
                                    drawCircle(
                                        color = Color.Red,
                                        radius = radius,
                                        center = Offset(
                                            x = size.width - paddingEnd - radius,
                                            y = paddingTop + radius
                                        )
                                    )
                                }
                            },
                        color = textColor,
                        fontFamily = fontFamily,
                        lineHeight = textLineHeight
                    )
                }
            }

            // Animated indicator
            if (tabsMeasured.value && tabPositions.value.isNotEmpty() && selectedTab < tabPositions.value.size) {
                // The target is the tab's left edge relative to the Box, plus half its width,
                // minus 11dp, which centres an indicator 22dp wide. For example, at density 2, a
                // tab at x 100px with width 80px gives 100 + 40 − 22 = 118px, which is 59dp.
                val selectedTabX = tabPositions.value[selectedTab] - boxRootX.value
                val selectedTabWidth = tabWidths.value[selectedTab]

                // Get the LocalDensity to convert between px and dp
                val density = LocalDensity.current

                // Animate the indicator position with easing for smoother movement
                val animatedOffset by animateDpAsState(
                    targetValue = with(density) {
                        (selectedTabX + selectedTabWidth / 2 - 11.dp.toPx()).toDp()
                    },
                    animationSpec = tween(
                        durationMillis = 150,
                        delayMillis = 0,
                        easing = FastOutSlowInEasing,
                    ),
                    label = "indicatorAnimation"
                )

                // This Box has no size of its own; indicatorModifier supplies its size and look,
                // and the top padding of tabHeight (read as dp) pushes it below the text.
                Box(
                    modifier = Modifier
                        .offset(x = animatedOffset, y = 0.dp)
                        .padding(top = tabHeight.dp)
                        .then(indicatorModifier)
                )
            }
        }
        // The footer receives the index passed in as selectedTab, not a tapped index.
        footer?.invoke(selectedTab)
    }
}

// Preview composable
@Preview(showSystemUi = true, device = "id:pixel_7")
@Composable
fun CustomTabsPreview() {
    val tabs = listOf("测试")
    // The preview shows one tab with a green 22×4dp indicator, the size that the 11dp offset
    // assumes.
    CustomTabs(
        tabs = tabs,
        indicatorModifier = Modifier
            .width(22.dp)
            .height(4.dp)
            .background(
                color = Color(0xFF19D500),
                shape = RoundedCornerShape(8.dp)
            ),
        modifier = Modifier.background(color = Color.Red)
    )

}
