/*
 * Shows a small tappable row in a settings column that labels the current canvas ratio. Tapping it
 * swaps the settings sheet for the canvas ratio sheet. The label and both sheet flags live in the
 * shared DrawViewModel, so the row only reads and writes view-model state.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
internal fun ColumnScope.SettingsCanvasRatioItem(drawViewModel: DrawViewModel) {
    run {
        Row(
            modifier = Modifier
                .width(44.dp)
                .height(24.dp)
                .clickable {
                    // Both flags are set in the same click handler, so the settings sheet closes
                    // as the ratio sheet opens.
                    drawViewModel.settingsSheetVisibleState = false
                    drawViewModel.canvasRatioSheetVisibleState = true
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Any imageScale below 1, for example 0.75, shows "3:4"; a value of 1 or above shows
            // "1:1".
            Text(
                text = if (drawViewModel.canvasConfig.imageScale < 1F) "3:4" else "1:1",
                color = textDefaultColor.copy(0.6f),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 21.sp
            )
            // The arrow has no content description, so accessibility services rely on the ratio
            // text beside it.
            Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color(0x993F3C44))
        }
    }
}
