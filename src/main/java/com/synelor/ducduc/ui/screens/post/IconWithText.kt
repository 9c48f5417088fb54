/*
 * Draws a tappable 52dp-tall column with a 24dp icon above a 13sp label. Each tap increments a
 * local counter and then calls onClick. The counter is passed to animatedClickScale on the icon.
 * The icon source is chosen by the runtime type of iconRes: a String is loaded as a URL through
 * DucDucImage, and an Int is treated as a drawable resource id.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.ADLaM
import com.synelor.ducduc.ui.modifiers.animatedClickScale
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import androidx.compose.runtime.Composable

@Composable
fun IconWithText(
    iconRes: Any,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered, so the tap count survives recomposition; changing it gives animatedClickScale a
    // new value.
    var clickCount by remember { mutableIntStateOf(0) }
    
    // Keyed on onClick, so a new callback passed by the caller replaces the lambda instead of
    // leaving a stale one. The count is raised before onClick runs.
    val increaseClickCount = remember(onClick) {{
        clickCount++
        onClick()
    }}

    // The minimum width keeps the whole tap area at least 40dp wide even for a short label.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .height(52.dp)
            .widthIn(min = 40.dp)
            .noEffectClickable(onClick = increaseClickCount)
    ) {
        // There is no else branch, so any other iconRes type shows only the label.
        when(iconRes){
            is String -> {
                DucDucImage(
                    url = iconRes,
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .size(24.dp)
                        .animatedClickScale(clickCount)
                )
            }
            is Int -> {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .size(24.dp)
                        .animatedClickScale(clickCount)
                )
            }
        }
        Text(
            text = text,
            fontSize = 13.sp,
            color = Color.Black.copy(alpha = 0.7f),
            lineHeight = 20.sp,
            fontFamily = ADLaM,
        )
    }
}
