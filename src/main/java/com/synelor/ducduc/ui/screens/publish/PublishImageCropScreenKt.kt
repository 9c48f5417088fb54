package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.utils.captureCroppedImage
import com.synelor.ducduc.utils.getBitmapFromUri
import com.synelor.ducduc.utils.navigateSafely
import com.synelor.ducduc.utils.saveBitmapToTempFile

suspend fun loadCropBitmap(
    context: Context,
    imageUri: Uri
): Bitmap {
    return getBitmapFromUri(context, imageUri)
}

suspend fun confirmCrop(
    sourceBitmap: MutableState<Bitmap?>,
    context: Context,
    viewModel: SharedViewModel,
    navController: NavController,
    tag: String,
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    rotation: MutableState<Float>,
    cropBoxRect: MutableState<Rect>,
    ) {
    // With no bitmap loaded, this returns without cropping or navigating.
    val sourceBitmap = sourceBitmap.value ?: return

    try {
        // 截取裁剪后的图片
        val croppedBitmap = captureCroppedImage(
            sourceBitmap = sourceBitmap,
            scale = scale.value,
            offsetX = offsetX.value,
            offsetY = offsetY.value,
            rotation = rotation.value,
            boxRect = cropBoxRect.value
        )
        val croppedImage = saveBitmapToTempFile(context = context, croppedBitmap)
        // If saving fails, localImage keeps its previous value and the user stays on the crop
        // screen.
        if (croppedImage != null) {
            viewModel.localImage = croppedImage
        } else {
            return
        }
        // 根据发布类型返回到相应的发布页面
        when (viewModel.currentPublishingPost?.kind) {
            PublishKind.ImageText.value -> {
                navigateSafely(navController, "publish", navController.currentBackStackEntry?.destination?.route, viewModel = viewModel)
            }
            PublishKind.Post.value -> {
                navigateSafely(navController, "POST_PUBLISH", navController.currentBackStackEntry?.destination?.route, viewModel = viewModel)
            }
        }
        return
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Errors from cropping, saving or navigating are logged here and not rethrown, so callers
        // see a normal return.
        Log.e(tag, "确认裁剪失败: ${e.message}")
        e.printStackTrace()
    }
}
