/*
 * Draws a horizontal row of selectable text tabs, with an optional content area below, for an
 * image-picking dialog. The caller owns the selection: selectedTab decides which tab gets the
 * rounded highlight, the bold font and the accent colour, and each tab's click only reports its
 * index through onTabSelected. The first tab alone is 120dp wide and carries an arrow that turns
 * to point the other way while it is selected and isShowAlbums is true; every other tab is 100dp
 * wide and holds text only. While laying out, each tab writes its x offset and width into shared
 * lists and raises a flag once the selected tab has a non-zero width.
 */
package com.synelor.ducduc.ui.dialog.imageselect

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * 通用多 Tab 切换组件（仅基础切换能力）
 *
 * 功能特性：
 * 1. 静态Tab切换（无移动动画）
 * 2. 文本标签，第一个Tab带箭头图标
 * 3. 动画箭头（展开/收起效果）
 * 4. 自定义颜色配置（选中文本/选中背景）
 * 5. 无触摸反馈的干净交互
 * 6. 支持自定义拖尾内容区域
 * 7. 支持居中对齐
 * 8. 性能优化（remember）
 *
 * @param tabs Tab标签列表
 * @param isShowAlbums 查看目录是否展开，控制箭头方向
 * @param color 选中Tab的文本和箭头颜色
 * @param selectBgColor 选中Tab的背景高亮颜色
 * @param modifier Modifier for the tab row
 * @param textModifier Modifier for the tab text
 * @param tabSpacing Spacing between tabs
 * @param textLineHeight 文本行高
 * @param verticalAlignment 垂直对齐方式
 * @param containerModifier Modifier for the container
 * @param selectedTab 当前选中的Tab索引（必须由外部传入）
 * @param onTabSelected Tab选中回调
 * @param horizontalAlignment 容器内的水平对齐方式
 * @param trailingContent Tab行下方可选的自定义内容（比如图片或者其他的），参数为当前选中的Tab索引
 */
@Composable
fun ImageSelectTitleTabs(
    tabs: List<String>,
    isShowAlbums: Boolean,
    // 颜色配置参数
    color: Color = Color(0xFF3F3C44), // 默认选中文本颜色
    selectBgColor: Color = Color(0xFF101010), // 默认选中背景颜色
    // 基础布局参数
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    tabSpacing: Dp = 8.dp,
    textLineHeight: TextUnit = TextUnit.Unspecified,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    containerModifier: Modifier = Modifier,
    // 状态参数
    selectedTab: Int = 0,
    onTabSelected: (Int) -> Unit = {},
    // 对齐参数
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    // 可选内容区域
    trailingContent: @Composable ((Int) -> Unit)? = null,

    ) {

    // Tab位置和宽度状态
    val tabPositions = remember(tabs.size) { mutableStateOf(MutableList(tabs.size) { 0f }) }
    // Like tabPositions, this is keyed on tabs.size, so a change in tab count swaps in a fresh
    // zero-filled list of the new length; the layout callbacks write into the existing list by
    // index instead of assigning a new list.
    val tabWidths = remember(tabs.size) { mutableStateOf(MutableList(tabs.size) { 0f }) }
    // Not keyed, so it survives changes to the tab list. It starts false, turns true once the
    // selected tab reports a non-zero width, and nothing here sets it back to false.
    val tabsMeasured = remember { mutableStateOf(false) }

    // 主容器：垂直布局，上方是Tab行，下方可选内容
    Column(
        modifier = containerModifier,
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = horizontalAlignment
    ) {
        // Tab行：静态切换（无移动动画）+ 背景高亮
        Box {
            // Tab文本和箭头（LazyRow）
            LazyRow(
                modifier = modifier,
                horizontalArrangement = Arrangement.spacedBy(tabSpacing),
                verticalAlignment = verticalAlignment
            ) {
                // If tabs is empty, no items are drawn, but trailingContent below is still shown.
                // If selectedTab matches no index, no tab is highlighted and tabsMeasured stays
                // false.
                itemsIndexed(tabs) { index, tabText ->

                    // 单个Tab容器：包含文本、箭头和背景高亮
                    Box(
                        modifier = Modifier
                            .wrapContentWidth()
                            .background(
                                color = if (index == selectedTab)
                                    selectBgColor
                                else Color.Transparent,
                                shape = RoundedCornerShape(26.dp)
                            ),
                        contentAlignment = Alignment.Center,
                    ) {

                        // 判断是否为固定宽度的按钮（第一个Tab）
                        val isFixedWidthTab = index == 0

                        // 根据是否为固定宽度Tab来决定是否设置固定宽度
                        if (isFixedWidthTab) {
                            // 第一个Tab固定宽度120dp，包含文本和箭头图标
                            Row(
                                modifier = Modifier
                                    .width(120.dp)
                                    .noEffectClickable {
                                        // Here the click and the measurement both sit on the whole
                                        // 120dp Row, so the recorded width is the full button and
                                        // any tap inside it selects the tab.
                                        onTabSelected(index)
                                    }
                                    .onGloballyPositioned { coordinates ->
                                        if (index < tabPositions.value.size) {
                                            // positionInParent is measured against the tab's own
                                            // background Box, not the LazyRow, so this is an
                                            // offset inside one tab rather than the tab's place in
                                            // the row.
                                            tabPositions.value[index] =
                                                coordinates.positionInParent().x
                                            // Stored in pixels, unlike the dp sizes used in the
                                            // layout.
                                            tabWidths.value[index] = coordinates.size.width.toFloat()
                                            // The width check skips a pass in which the node has
                                            // not been sized yet. Only the selected tab may raise
                                            // the flag, so measuring other tabs never marks the
                                            // row as ready.
                                            if (index == selectedTab && coordinates.size.width > 0) {
                                                // Set from the layout callback.
                                                tabsMeasured.value = true
                                            }
                                        }
                                    },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The three 4dp spacers pad text and arrow inside the fixed 120dp
                                // width. Because the Row is centred, any spare width is split
                                // evenly on both sides.
                                Spacer(modifier = Modifier.width(4.dp))

                                // 文本
                                Text(
                                    text = tabText,
                                    modifier = textModifier,
                                    color = if (index == selectedTab)
                                        color
                                    else Color(0xFF101010),
                                    fontSize = 14.sp,
                                    fontFamily = if (index == selectedTab) sourceHanBold else sourceHanRegular,
                                    lineHeight = textLineHeight,
                                )
                                // The arrow's rotation just below moves toward 180° only while
                                // this tab is selected and the album list is open. Otherwise it
                                // moves back to 0°, over 200ms each way.
                                Spacer(modifier = Modifier.width(4.dp))
                                // 箭头图标 - 带旋转动画
                                val arrowRotation by animateFloatAsState(
                                    targetValue = if (index == selectedTab && isShowAlbums) 180f else 0f,
                                    animationSpec = tween(200),
                                    label = "arrow_rotation"
                                )

                                // The tint follows the same rule as the text colour, so the arrow
                                // and the label always change colour together.
                                Image(
                                    painter = painterResource(R.drawable.ic_title_tab_arrow),
                                    contentDescription = "展开/收起",
                                    modifier = Modifier
                                        .size(12.dp)
                                        .rotate(arrowRotation),
                                    colorFilter = ColorFilter.tint(
                                        color = if (index == selectedTab)
                                            color
                                        else Color(0xFF101010)
                                    )
                                )

                                // Trailing gap so the arrow does not touch the end of the 120dp
                                // button.
                                Spacer(modifier = Modifier.width(4.dp))
                            }
                        } else {
                            // 其他页签：固定宽度100dp，仅包含文本
                            Row(
                                modifier = Modifier.width(100.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Unlike the first tab, the click and measurement are on the Text
                                // alone. Taps on the blank part of the 100dp Row are ignored, and
                                // the recorded width is the text's own width.
                                Text(
                                    text = tabText,
                                    modifier = textModifier
                                        .noEffectClickable {
                                            // Reports the index only. The highlight moves only
                                            // after the caller passes the new index back in
                                            // through selectedTab.
                                            onTabSelected(index)
                                        }
                                        .onGloballyPositioned { coordinates ->
                                            // 其他Tab的文本处理
                                            if (index < tabPositions.value.size) {
                                                // x is the text's centring offset inside its 100dp
                                                // Row. For example, with a 300px Row and 120px of
                                                // text, the offset is (300 − 120) / 2 = 90.
                                                tabPositions.value[index] =
                                                    coordinates.positionInParent().x
                                                // Holds the text width, which is narrower than the
                                                // 100dp slot whenever the label is short.
                                                tabWidths.value[index] =
                                                    coordinates.size.width.toFloat()
                                                // 如果是选中的Tab，设置测量完成标志
                                                if (index == selectedTab && coordinates.size.width > 0) {
                                                    // Same rule as for the first tab: it is set only
                                                    // when the selected tab has been laid out with a
                                                    // positive width.
                                                    tabsMeasured.value = true
                                                }
                                            }
                                        },
                                    color = if (index == selectedTab)
                                        color
                                    else Color(0xFF101010),
                                    fontSize = 14.sp,
                                    fontFamily = if (index == selectedTab) sourceHanBold else sourceHanRegular,
                                    lineHeight = textLineHeight,
                                )
                            }
                        }
                    }
                }
            }
        }

        // 下方自定义内容区域（比如图片或者其他的）
        if (trailingContent != null) {
            // Receives the same selectedTab the caller passed in, so the content below can switch
            // along with the highlighted tab. SpaceAround in the Column shares any spare height
            // around the tab row and this area.
            trailingContent.invoke(selectedTab)
        }
    }
}
