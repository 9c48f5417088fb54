/*
 * Draws a tappable row that works as a checkbox: an icon picked from the checked state, optionally
 * followed by a small half-transparent label. It keeps no state of its own. A tap reports the
 * inverted value through onCheckedChange, and the caller must pass the new checked value back to
 * redraw.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R

@Composable
fun CustomImageCheckbox(
    checked: Boolean,
    text: String? = null,
    onCheckedChange: (Boolean) -> Unit,
    size: Dp = 16.dp,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(20.dp),
    uncheckedIcon: Int = R.drawable.ic_checkbox_uncheck,
    checkedIcon: Int = R.drawable.ic_checkbox_checked,
    contentDescription: String? = "自定义复选框"
) {
    // Remembered so one interaction source survives recomposition; with indication set to null,
    // taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }


    // The whole row is clickable, so tapping the label toggles too. Passing any modifier replaces
    // the default full width and 20dp height.
    Row(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onCheckedChange(!checked) }
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 图标切换逻辑
        val icon = if (checked) checkedIcon else uncheckedIcon

        // The size parameter sizes only this icon.
        Image(
            painter = painterResource(id = icon),
            contentDescription = contentDescription,
            modifier = Modifier
                .size(size)
        )

        // With null text, the icon is centered alone.
        text?.let {
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                text = it,
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 10.sp,
                lineHeight = 10.sp,
            )
        }
    }
}
