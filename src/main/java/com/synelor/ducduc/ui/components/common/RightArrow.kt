/*
 * Draws a right arrow as the text "  >" on one line, in Rubik Medium at 18sp, white unless another
 * color is given.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.rubikMedium

@Composable
fun RightArrow(
    color: Color = Color.White
){
    // The two leading spaces are part of the string and set the gap before the arrow.
    Text(
        "  >",
        modifier = Modifier,
        color = color,
        fontSize = 18.sp,
        fontFamily = rubikMedium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        lineHeight = 18.sp,
    )
}
