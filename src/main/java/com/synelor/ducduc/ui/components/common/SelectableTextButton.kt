/*
 * Draws a tappable centred text label with no icon, in the same layout as SelectableButton, but
 * with a fixed 8.dp inner padding that callers cannot change.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.fonts.rubikRegular

@Composable
fun SelectableTextButton(
    onClick: () -> Unit,
    text: String,
    fontSize: TextUnit,
    textColor: Color = Color.Black,
    fontFamily: FontFamily = rubikRegular,
    backgroundColor: Color = Color.Transparent,
    modifier: Modifier = Modifier
) {
    // Padding is applied after background and clickable, so the 8.dp margin around the text is
    // coloured and counts as part of the tap area.
    Row(
        modifier = modifier
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 4.dp start gap has no icon to separate it from, so it shifts the text slightly right
        // of centre.
        Text(
            text,
            modifier = Modifier.padding(start = 4.dp),
            color = textColor,
            fontSize = fontSize,
            fontFamily = fontFamily,
        )
    }
}
