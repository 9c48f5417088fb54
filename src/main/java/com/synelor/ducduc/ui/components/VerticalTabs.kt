/*
 * Draws a vertical, caller-controlled list of text tabs, each row filling the width. The row at
 * selectedIndex gets a gray background, a rounded bar on its left edge, and full-opacity semibold
 * text, while the other rows are dimmed to 60% alpha and use medium weight. A tap only reports the
 * row's index and label through onTabSelected, so the caller must pass a new selectedIndex for the
 * highlight to move. SizeType.Big gives 56dp rows with 15sp text, and any other size gives 52dp
 * rows with 12sp text.
 */
package com.synelor.ducduc.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColorNew
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * If selectedIndex is outside the list, no row is highlighted. Repeated labels are still told
 * apart because the index is reported with the label.
 */
@Composable
fun VerticalTabs(
    tabs: List<String>,
    selectedIndex: Int = 0,
    onTabSelected: ((Int, String) -> Unit)? = null,
    modifier: Modifier = Modifier,
    type: SizeType = SizeType.Big
) {
    Column(modifier = modifier) {
        tabs.forEachIndexed { index, tab ->
            val isSelected = index == selectedIndex
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (type == SizeType.Big) 56.dp else 52.dp)
                    .then(
                        if (isSelected) {
                            Modifier.background(commonGrayColor)
                        } else {
                            Modifier
                        }
                    )
                    .noEffectClickable(onClick = { onTabSelected?.invoke(index, tab) })
                    .drawBehind {
                        // Rounded indicator bar on the left edge, vertically centered
                        if (isSelected) {
                            // In a Big row (56dp tall), the 32dp bar starts at 56/2 - 16 = 12dp
                            // and ends at 44dp, so it is centred vertically. The padding comes
                            // after this modifier in the chain, so the bar is measured against the
                            // full, unpadded row.
                            val indicatorWidthPx = 5.dp.toPx()
                            val indicatorHeightPx = 32.dp.toPx()
                            // A corner radius of half the 5dp width rounds each end of the bar
                            // into a semicircle.
                            drawRoundRect(
                                color = tabIndicatorDefaultColorNew,
                                topLeft = Offset(
                                    x = 0f,
                                    y = size.height / 2 - indicatorHeightPx / 2
                                ),
                                size = Size(indicatorWidthPx, indicatorHeightPx),
                                cornerRadius = CornerRadius(indicatorWidthPx / 2)
                            )
                        }
                    }
                    .padding(start = if (isSelected) 0.dp else 5.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // This alignment overrides the box's CenterStart, so the label stays horizontally
                // centred whether or not the row is selected.
                Text(
                    text = tab,
                    modifier = Modifier.align(Alignment.Center),
                    color = textDefaultColor.copy(alpha = if (isSelected) 1f else 0.6f),
                    fontSize = if (type == SizeType.Big) {
                        15.sp
                    } else {
                        12.sp
                    },
                    fontWeight = if (isSelected) {
                        FontWeight.SemiBold
                    } else {
                        FontWeight.Medium
                    },
                    fontFamily = if (isSelected) {
                        // The font family switches together with the weight, so selected and
                        // unselected rows use different Rubik faces.
                        rubikSemiBold
                    } else {
                        rubikMedium
                    },
                    maxLines = 1
                )
            }
        }
    }
}
