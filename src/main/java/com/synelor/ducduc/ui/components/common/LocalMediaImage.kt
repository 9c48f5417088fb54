/*
 * Shows one selected media item in a box clipped to rounded corners, choosing the renderer by the
 * model's type string: GIFs animate, videos with a local URI show a thumbnail, and everything else
 * loads as a cropped image. Videos also get a play-icon overlay stacked on top.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.VideoThumbnailImage
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel

/**
 * 通用图片/视频显示组件
 * 封装了视频缩略图和 GIF 的特殊处理逻辑
 */
@Composable
fun LocalMediaImage(
    model: SelectImageModel,
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp,
    cornerRadius: Dp = 16.dp
) {
    // Clipping the Box, not each child, gives the image and the play overlay the same rounded
    // corners.
    Box(
        modifier = modifier.clip(RoundedCornerShape(cornerRadius)),
        contentAlignment = Alignment.Center
    ) {
        // Types are compared as exact strings, so any other spelling falls through to the plain
        // image branch.
        if (model.type == "gif") {
            GifImage(
                gifUri = model.localUri,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentScale = ContentScale.Crop
            )
        }
        else if (model.type == "video" && model.localUri != null) {
            // matchParentSize follows the Box's size without making the Box grow to fit the
            // thumbnail.
            VideoThumbnailImage(
                videoUri = model.localUri!!,
                modifier = Modifier
                    .matchParentSize()
                    .padding(padding)
            )
        }
        else {
            // Fallback for every other type, including a video whose localUri is null, which
            // passes a null url here.
            DucDucImage(
                url = model.localUri,
                contentDescription = "image",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentScale = ContentScale.Crop,
                crossfade = true
            )
        }

        // 播放图标
        if (model.type == "video") {
            // This is drawn after the media so it lies on top, and it appears for every video even
            // when there is no thumbnail.
            PlayIcon(modifier = Modifier.matchParentSize())
        }
    }
}
