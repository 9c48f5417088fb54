/*
 * Lays a 30% black scrim over the area set by the modifier and centres a white play arrow in a 60%
 * black circle. The icon is sized from an explicit iconSize or a share of the available width,
 * capped relative to screen width.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun PlayIcon(modifier: Modifier, iconSize: Dp = 0.dp, ratioForParent: Int = 3) {
    BoxWithConstraints(
        modifier = modifier.background(Color.Black.copy(alpha = 0.3f)),
        contentAlignment = Alignment.Center
    ) {
        // 限制最大 size，避免过大
        val configuration = LocalConfiguration.current
        // Upper bound; for example, a 412 dp wide screen caps the icon at about 74.9 dp.
        var maxIconSize = configuration.screenWidthDp.dp / 5.5f

        // 0.dp means "not set", so an explicit zero size cannot be requested.
        val initialIconSize: Dp = if (iconSize != 0.dp) { // 检查传入的标记值
            iconSize
        }
        else {
            // For example, a 120 dp wide box with ratio 3 gives 40 dp.
            maxWidth / ratioForParent
        }
        // Keeps the smaller value, so 40 dp stays under a 74.9 dp cap.
        if (initialIconSize <= maxIconSize) {
            maxIconSize = initialIconSize
        }


        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "Play Video",
            modifier = Modifier
                .size(maxIconSize)
                .background(Color.Black.copy(alpha = 0.6f), CircleShape)
                .padding(maxIconSize * 0.25f),
            tint = Color.White
        )
    }
}
