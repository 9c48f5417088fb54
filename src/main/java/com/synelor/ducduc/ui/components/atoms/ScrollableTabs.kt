/*
 * Draws a horizontally scrollable row of text tabs in which the selected tab is shown at full
 * opacity in a heavier font, with a rounded bar beneath it. Each tab's Text reports its laid-out
 * width into a remembered map. The indicator lambda reads that map so the bar matches the selected
 * label, not the whole tab. The caller owns the selection: it passes selectedIndex and updates it
 * from onTabSelected.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.components.ducduc.DucDucScrollableTabRow
import com.synelor.ducduc.ui.components.ducduc.DucDucTabPositions
import com.synelor.ducduc.ui.components.ducduc.tabIndicatorOffset2
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColorNew
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * Clicking a tab only reports its index and label through onTabSelected; the highlight moves only
 * when the caller passes a new selectedIndex. A null callback leaves the tabs inert.
 */
@Composable
fun ScrollableTabs(tabs: List<String>, selectedIndex: Int = 0, onTabSelected: ((Int, String) -> Unit)? = null) {
    LocalContext.current.resources.displayMetrics
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Measured text width per tab index, used to size the indicator
        val textWidths = remember { mutableMapOf<Int, Float>() }
        // The row hands the tab positions to the indicator lambda; with zero edge padding the
        // first tab begins right after the 6dp row padding.
        DucDucScrollableTabRow(
            selectedTabIndex = selectedIndex,
            modifier = Modifier.padding(horizontal = 6.dp).fillMaxWidth(),
            backgroundColor = Color.Transparent,
            edgePadding = 0.dp,
            indicator = { tabPositions: List<DucDucTabPositions> ->
                if (textWidths.keys.contains(selectedIndex)
                    && selectedIndex < tabPositions.size
                ) {
                    // The Box takes the selected tab's position through tabIndicatorOffset2 and a
                    // 3dp height; the visible bar is drawn inside it.
                    Box(
                        modifier = Modifier
                            .tabIndicatorOffset2(tabPositions[selectedIndex])
                            .height(3.dp)
                            .drawBehind {
                                // 计算需要的结果值
                                val resultWidth = textWidths.get(selectedIndex) ?: size.width
                                // Centres the bar in the Box: for a 100px-wide Box and a 60px
                                // label, offsetX is (100 - 60) / 2 = 20px.
                                val offsetX = (size.width - resultWidth) / 2

                                drawRoundRect(
                                    color = tabIndicatorDefaultColorNew,
                                    topLeft = Offset(offsetX, 0f),
                                    size = Size(resultWidth, size.height),
                                    cornerRadius = CornerRadius(8f, 8f)
                                )
                            }
                    )
                } else {
                    // An empty Box is used, and no bar is drawn, until the selected label has
                    // reported its width or when selectedIndex is beyond the tab positions.
                    Box(Modifier) {}
                }
            },
            divider = {}
        ) {
            tabs.forEachIndexed { index, item ->
                val fontFamily = if (index == selectedIndex) sourceHanBold else sourceHanRegular

                // Selected tabs use full text alpha and the semibold font; the others use 40%
                // alpha and the medium font.
                val selected = index == selectedIndex
                val onClick: () -> Unit = {
                    onTabSelected?.invoke(index, item)
                }
                Box(
                    modifier = Modifier.noEffectClickable( onClick = onClick)
                        .padding(
                            vertical = 4.dp,
                        )
                        .height(26.dp)
                        .wrapContentWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // onTextLayout stores the text's own pixel width, which leaves out the 16dp
                    // side padding, so the indicator matches the label. The map is a plain mutable
                    // map, so storing a width does not by itself trigger recomposition.
                    Text(
                        item ?: "",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = textDefaultColor.copy(alpha = if (selected) 1f else 0.4f),
                        fontSize = 14.sp,
                        fontFamily = if (selected) rubikSemiBold else rubikMedium,
                        lineHeight = 14.sp,
                        onTextLayout = {
                            textWidths[index] = it.size.width.toInt().toFloat()
                        }
                    )
                }
            }
        }
    }
}
