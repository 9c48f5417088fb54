/*
 * Draws a tappable horizontal row that shows an optional icon followed by a text label, both
 * centred. The caller's modifier is applied first, then the background colour, click handling and
 * inner padding, in that order. Colours, font and padding have defaults, so callers only need to
 * pass the click action, icon, icon size, text and font size.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.fonts.rubikRegular

@Composable
fun SelectableButton(
    onClick: () -> Unit,
    iconRes: Int,
    iconSize: Dp,
    text: String,
    fontSize: TextUnit,
    textColor: Color = Color.Black,
    fontFamily: FontFamily = rubikRegular,
    backgroundColor: Color = Color.Transparent,
    modifier: Modifier = Modifier,
    padding: Dp = 8.dp
) {
    // Background and clickable come before padding, so the padded margin is filled with the
    // background colour and also responds to taps.
    Row(
        modifier = modifier
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(padding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A non-positive resource id means the button has no icon
        if (iconRes > 0) {
            // The icon is drawn as a square of iconSize on each side, and every icon gets the same
            // fixed accessibility description.
            Image(
                painter = painterResource(iconRes),
                contentDescription = "Button Icon",
                modifier = Modifier.size(iconSize),
            )
        }
        // The 4.dp start gap separates the label from the icon, but it is still applied when no
        // icon is drawn, so the text sits slightly off centre.
        Text(
            text,
            modifier = Modifier.padding(start = 4.dp),
            color = textColor,
            fontSize = fontSize,
            fontFamily = fontFamily,
        )
    }
}
