/*
 * Shows a rank number as text, colored by position: ranks 1 to 3 each get their own red-orange
 * shade and every other value is black.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@Composable
fun RankText(
    rank: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current
) {
    // Rank 2 gives 0xFFFF753E. Zero, negative numbers and 4 and up all fall to black.
    val color = when (rank) {
        1 -> Color(0xFFFF3E3E)
        2 -> Color(0xFFFF753E)
        3 -> Color(0xFFFF9B3E)
        else -> Color.Black
    }
    Text(
        text = "$rank",
        modifier = modifier,
        color = color,
        style = style,
    )
}
