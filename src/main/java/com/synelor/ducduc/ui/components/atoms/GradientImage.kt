/*
 * Draws an image through DucDucImage and fades its lower part to transparent by masking what was
 * drawn. The placeholder is off because its grey box would not be masked the same way as the
 * image.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale

/**
 * A cover image that fades out towards its bottom edge, so the page colour below shows through.
 */
@Composable
fun GradientImage(
    model: Any?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    DucDucImage(
        url = model,
        modifier = modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                // 从 60% 高度开始渐隐，底边完全透明
                drawRect(
                    brush = Brush.verticalGradient(
                        0.6f to Color.Black,
                        1f to Color.Transparent
                    ),
                    blendMode = BlendMode.DstIn
                )
            },
        contentScale = contentScale,
        showPlaceholder = false
    )
}
