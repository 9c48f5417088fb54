package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

// 图片未加载完成（或加载失败）时的占位底色
private val PlaceholderColor = Color(0xFFEEEEEE)

/**
 * Loads [url] (a remote url, a local path, a Uri or a drawable id) with the app's Coil image
 * loader. A [quality] below 100 lets Coil decode into the smaller RGB_565 format. Until the image
 * arrives a grey placeholder, shaped by [placeholderModifier], fills the same space. A
 * [cornerRadius] (dp) rounds the image's corners.
 */
@Composable
fun DucDucImage(
    url: Any?,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    quality: Int = 100,
    crossfade: Boolean = false,
    showPlaceholder: Boolean = true,
    placeholderModifier: Modifier = Modifier,
    colorFilter: ColorFilter? = null,
    cornerRadius: Int = 0,
) {
    val context = LocalContext.current
    val request = remember(context, url, quality, crossfade) {
        ImageRequest.Builder(context)
            .data(url)
            .crossfade(crossfade)
            .allowRgb565(quality < 100)
            .build()
    }
    val painter = rememberAsyncImagePainter(model = request, contentScale = contentScale)

    val shapeModifier = if (cornerRadius > 0) Modifier.clip(RoundedCornerShape(cornerRadius.dp)) else Modifier
    Box(modifier = modifier.then(shapeModifier), contentAlignment = Alignment.Center, propagateMinConstraints = true) {
        if (showPlaceholder && painter.state !is AsyncImagePainter.State.Success) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .then(placeholderModifier)
                    .background(PlaceholderColor)
            )
        }
        Image(
            painter = painter,
            contentDescription = contentDescription,
            contentScale = contentScale,
            colorFilter = colorFilter
        )
    }
}
