/*
 * Shows full-screen black dialogs driven by two global state holders, ImagePreviewDialogState and
 * ImagePreviewDialogStateV2, each shown while its visible flag is true. Both use PreviewWindow,
 * PreviewTopBar and ZoomableImage. The single-image path adds a watermarked save action, and the
 * paged path adds a page counter and a share action tied to the current page. Closing either one,
 * by the back icon or a dismiss request, clears its visible flag before calling its onDismiss. The
 * two checks are independent, so both dialogs can be shown at once.
 */
package com.synelor.ducduc.ui.screens.preview

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.CollectButton
import com.synelor.ducduc.feature.interaction.LikeButton
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.ReportSavePicture
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.PureVideoImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.utils.MediaLoader
import com.synelor.ducduc.utils.addWatermark
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import kotlinx.coroutines.launch

/**
 * The global image preview laid over every screen. [ImagePreviewDialogState] shows one image (or
 * its video), with a save button when its capability allows and the post's like / collect
 * buttons; [ImagePreviewDialogStateV2] pages through a post's elements with the post's like /
 * collect / share bar.
 */
@Composable
fun ImagePreviewDialog(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    if (ImagePreviewDialogState.visible) {
        // The back icon and the dialog's own dismiss request share this lambda, so both close the
        // dialog the same way.
        val dismiss = {
            ImagePreviewDialogState.visible = false
            ImagePreviewDialogState.onDismiss()
        }
        PreviewWindow(onDismiss = dismiss) {
            SingleImagePreview(sharedViewModel, dismiss)
        }
    }
    if (ImagePreviewDialogStateV2.visible) {
        val dismiss = {
            ImagePreviewDialogStateV2.visible = false
            ImagePreviewDialogStateV2.onDismiss()
        }
        PreviewWindow(onDismiss = dismiss) {
            ElementsPreview(sharedViewModel, dismiss)
        }
    }
}

@Composable
private fun PreviewWindow(onDismiss: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    // usePlatformDefaultWidth false lets the dialog span the full screen width.
    // decorFitsSystemWindows false lets content draw under the system bars, which is why the bars
    // below are padded by LocalStatusBarHeight and LocalNavigationBarHeight.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            content = content
        )
    }
}

@Composable
private fun BoxScope.SingleImagePreview(sharedViewModel: SharedViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isOversea = LocalIsOversea.current
    val url = ImagePreviewDialogState.url
    val user = ImagePreviewDialogState.user
    // A null capability counts as 1 for the hasCapability check on the save button.
    val capability = ImagePreviewDialogState.cap ?: 1

    val ratio = ImagePreviewDialogState.ratio
    // Only the first video is used; a null or empty list gives null.
    val video = ImagePreviewDialogState.videos?.firstOrNull()
    val post = ImagePreviewDialogState.post

    // With neither an image URL nor a video there is nothing to show, so a message is centered
    // instead; the top bar and buttons still appear.
    if (url == null && video == null) {
        Text(
            text = "Something wrong",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontFamily = sourceHanMedium
        )
    } else {
        // 已知宽高比时先按比例占位，图片加载前后布局不跳动
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .then(if (ratio != null && ratio > 0f) Modifier.aspectRatio(ratio) else Modifier.fillMaxSize()),
            contentAlignment = Alignment.Center
        ) {
            // When both exist, the video is drawn after the image and covers it within the same
            // box.
            url?.let { ZoomableImage(it) }
            // 有视频时在封面上播放第一个视频
            video?.let {
                PureVideoImage(media = it, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
    }
    PreviewTopBar(onDismiss)
    // Like and collect appear for any non-null post, even when the fallback message is shown.
    if (post != null) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(16.dp)
                .padding(bottom = LocalNavigationBarHeight.current),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LikeButton(post = post, sharedViewModel = sharedViewModel)
            CollectButton(post = post, sharedViewModel = sharedViewModel)
        }
    }
    // The save button needs an image URL, so a video on its own never offers saving.
    if (url != null && hasCapability(capability, 1)) {
        PreviewActionButton(
            text = stringResource(R.string.save_picture),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .padding(bottom = LocalNavigationBarHeight.current)
        ) {
            // ReportSavePicture runs before the coroutine starts, so it happens whether or not the
            // bitmap loads.
            ReportSavePicture(sharedViewModel.currentSaveImageUpdate)
            // This scope belongs to the composition, so closing the preview cancels a save that
            // has not finished.
            scope.launch {
                // 保存带水印的图片
                val bitmap = getBitmapFromRemoteUri(context, Uri.parse(url))
                // If the download fails, the bitmap is null: the watermark step is skipped and
                // null is passed on.
                val watermarked = bitmap?.let { addWatermark(context, it, user, isOversea) }
                downloadPreviewImageBitmap(context, watermarked?.asImageBitmap())
            }
        }
    }
}

@Composable
private fun BoxScope.ElementsPreview(sharedViewModel: SharedViewModel, onDismiss: () -> Unit) {
    val elements = ImagePreviewDialogStateV2.elements
    val post = ImagePreviewDialogStateV2.post
    // The page count is read from elements each time, while selectIndex sets only the first page
    // shown.
    val pagerState = rememberPagerState(initialPage = ImagePreviewDialogStateV2.selectIndex) { elements.size }

    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
        ZoomableImage(elementImage(elements[page]))
    }
    PreviewTopBar(onDismiss) {
        // A single element shows no counter. Pages count from 0, so page 0 of 4 reads 1/4.
        if (elements.size > 1) {
            Text(
                text = "${pagerState.currentPage + 1}/${elements.size}",
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium
            )
        }
    }
    // Shown for a non-null post unless it is a local comment; isForceShowOperationBar overrides
    // the local-comment rule.
    val showOperationBar = post != null &&
        (ImagePreviewDialogStateV2.isForceShowOperationBar || !ImagePreviewDialogStateV2.isLocalComment)
    // The second null check lets post be used as non-null inside the row.
    if (showOperationBar && post != null) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .padding(bottom = LocalNavigationBarHeight.current),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            LikeButton(post = post, sharedViewModel = sharedViewModel)
            CollectButton(post = post, sharedViewModel = sharedViewModel)
            // Share appears only when a BasePostViewModel was supplied.
            ImagePreviewDialogStateV2.basePostViewModel?.let { viewModel ->
                PreviewActionButton(text = stringResource(R.string.share)) {
                    // The element on the current page is stored before the panel opens, so the
                    // panel gets the element the user is viewing; getOrNull gives null for an
                    // out-of-range page.
                    sharedViewModel.shareElement = elements.getOrNull(pagerState.currentPage)
                    viewModel.showShareElementPanel()
                }
            }
        }
    }
}

// 本地元素直接用本地 Uri，动图取 content 地址，其余取静态图地址
private fun elementImage(element: PostElement): Any? = when {
    // A local element uses its local Uri only when one is set; otherwise it falls through to the
    // gif and image cases.
    element.isLocalElement && element.localUri != null -> element.localUri
    element.type == "gif" -> MediaLoader.formatMediaUrl(element.contentUrl, "gif")
    else -> MediaLoader.formatMediaUrl(element.imageUrl, "image")
}

/**
 * Pinch to zoom (1x to 3x) and drag to pan. One finger pans only a zoomed image: unzoomed, its
 * drag is left to the pager, which turns the page.
 */
@Composable
private fun ZoomableImage(model: Any?) {
    // Keyed on model, so switching images resets zoom to 1x and pan to 0.
    var scale by remember(model) { mutableFloatStateOf(1f) }
    var offsetX by remember(model) { mutableFloatStateOf(0f) }
    var offsetY by remember(model) { mutableFloatStateOf(0f) }
    val transformState = rememberTransformableState { zoom, pan, _ ->
        scale = (scale * zoom).coerceIn(1f, 3f)
        offsetX += pan.x
        offsetY += pan.y
    }
    // canPan is true only above 1x, so at 1x a one-finger drag is not consumed and the pager can
    // take it. graphicsLayer applies the stored scale and offsets at draw time without a new
    // layout pass.
    DucDucImage(
        url = model,
        contentDescription = null,
        modifier = Modifier
            .fillMaxSize()
            .transformable(transformState, canPan = { scale > 1f })
            .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offsetX, translationY = offsetY),
        contentScale = ContentScale.Fit,
        showPlaceholder = false
    )
}

@Composable
private fun BoxScope.PreviewTopBar(onBack: () -> Unit, center: @Composable () -> Unit = {}) {
    // The back icon is pinned to the start, and the center slot sits in the middle of the 50dp bar
    // below the status bar.
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .fillMaxWidth()
            .padding(top = LocalStatusBarHeight.current)
            .padding(horizontal = 16.dp)
            .height(50.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = R.drawable.back_svg),
            contentDescription = stringResource(R.string.go_back),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(24.dp)
                .noEffectClickable(onClick = onBack),
            tint = Color.White
        )
        center()
    }
}

@Composable
private fun PreviewActionButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Background and click are applied before the padding, so both the 20%-opacity rounded
    // background and the tap area include the padding.
    Box(
        modifier = modifier
            .background(Color(0xFFEDFFFB).copy(alpha = 0.2f), RoundedCornerShape(18.dp))
            .noEffectClickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = Color.White, fontSize = 14.sp, fontFamily = sourceHanMedium)
    }
}
