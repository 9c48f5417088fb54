package com.synelor.ducduc.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

// Preview of a single colour swatch with its selection border.
@Composable
private fun PreviewTest() {
    val c1 = Color.Red
    // A white swatch gets a faint 1dp dark ring instead of the 3dp white one, which would vanish
    // against this white backdrop.
    Box(modifier = Modifier.size(100.dp).background(Color.White), contentAlignment = Alignment.Center) {
        // Clip comes before background so the fill is circular; padding comes before border, so
        // the ring sits 2dp inside the edge with a rim of swatch colour around it.
        val iconMod = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(c1)
            .padding(2.dp)
            .then(
                Modifier.then(
                    if (c1.toArgb() == c1.toArgb()) { if (c1 == Color.White) Modifier.border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape) else Modifier.border(3.dp, Color.White, CircleShape) } else { if (c1 == Color.White) Modifier.border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape) else Modifier }
                )
            )
        Box(modifier = iconMod)
    }
}
