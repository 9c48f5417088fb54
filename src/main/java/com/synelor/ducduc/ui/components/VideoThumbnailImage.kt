/*
 * Shows a video's first frame as a cropped image, for either a local Uri or a remote address. Each
 * public composable hands loadVideoFrame a lambda that only sets the retriever's data source. The
 * shared loader grabs the frame off the main thread, and its result fills a produceState value
 * that starts as null. VideoFrame paints a grey box while that value is null, which is also what
 * stays on screen when loading fails.
 */
package com.synelor.ducduc.ui.components

import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.synelor.ducduc.ui.theme.BGGrayColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 本地视频的首帧缩略图；取帧在 IO 线程，取到之前显示灰底。
 */
@Composable
fun VideoThumbnailImage(
    videoUri: Uri,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on videoUri, so a different Uri restarts the load; the state holder itself is not
    // keyed, so an earlier frame stays up until the new result replaces it.
    val frame by produceState<ImageBitmap?>(null, videoUri) {
        value = loadVideoFrame { setDataSource(context, videoUri) }
    }
    VideoFrame(frame, modifier)
}

/**
 * 网络视频的首帧缩略图，videoUrl 为完整地址。
 */
@Composable
fun RemoteVideoThumbnailImage(
    videoUrl: String,
    modifier: Modifier = Modifier,
) {
    val frame by produceState<ImageBitmap?>(null, videoUrl) {
        // The empty map sends no extra request headers for the remote source.
        value = loadVideoFrame { setDataSource(videoUrl, HashMap()) }
    }
    VideoFrame(frame, modifier)
}

@Composable
private fun VideoFrame(frame: ImageBitmap?, modifier: Modifier) {
    if (frame != null) {
        Image(
            bitmap = frame,
            contentDescription = "video",
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    } else {
        Box(modifier.background(BGGrayColor))
    }
}

// 读不到（格式不支持、网络失败）时返回 null
private suspend fun loadVideoFrame(source: MediaMetadataRetriever.() -> Unit): ImageBitmap? =
    withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.source()
            // Asks for the frame at time 0 microseconds; a null bitmap from the retriever passes
            // through as null, giving the grey box.
            retriever.getFrameAtTime(0)?.asImageBitmap()
        } catch (e: Exception) {
            null
        } finally {
            // Release is wrapped so that a failure while releasing cannot replace the frame or
            // null already produced by the try block.
            runCatching { retriever.release() }
        }
    }
