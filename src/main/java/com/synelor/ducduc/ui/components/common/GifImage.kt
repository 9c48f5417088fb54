package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.synelor.ducduc.ui.components.atoms.DucDucImage

/**
 * 动图：gifUri 为动图（本地 Uri 或网络地址），imageUri 为同一内容的静态首帧。
 * 首帧先显示在下层，动图加载好后盖在上面播放（应用的 Coil 加载器负责解码 GIF）。
 */
@Composable
fun GifImage(
    gifUri: Any?,
    imageUri: Any? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    Box(modifier = modifier) {
        if (imageUri != null) {
            DucDucImage(
                url = imageUri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
        }
        DucDucImage(
            url = gifUri,
            contentDescription = "gif",
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
            showPlaceholder = imageUri == null,
        )
    }
}
