/*
 * Crops the current bitmap using the on-screen transform and crop box, writes the result to a temp
 * file, then routes to the editor matching the publishing post's kind. The route carries the file
 * path and an aspect ratio as query values. Cropping, saving and routing all run in one try block,
 * so any exception is logged and the screen simply stays put.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.navigation.NavController

import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.profile.edit.AspectRatio
import com.synelor.ducduc.utils.captureCroppedImageCover
import com.synelor.ducduc.utils.navigateSafely
import com.synelor.ducduc.utils.saveBitmapToTempFile

internal suspend fun saveCroppedImageAndNavigate(
    context: Context,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    sourceBitmap: MutableState<Bitmap?>,
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    rotation: MutableState<Float>,
    cropBoxRect: MutableState<Rect>,
    aspectRatio: MutableState<AspectRatio>
) {
    // With no bitmap loaded there is nothing to crop, so the function returns without navigating.
    val bitmapToProcess = sourceBitmap.value ?: return
    try {
        val croppedBitmap = captureCroppedImageCover(
            bitmapToProcess,
            scale.value,
            offsetX.value,
            offsetY.value,
            rotation.value,
            cropBoxRect.value
        )
        val tempFilePath = saveBitmapToTempFile(context, croppedBitmap)
        // If the temp file could not be written, no navigation happens.
        if (tempFilePath != null) {
            // PORTRAIT maps to 0.75, and every other ratio is sent as 1.0.
            val aspectRatioValue = if (aspectRatio.value == AspectRatio.PORTRAIT) "0.75" else "1.0"
            // The remix target is cleared before a route is chosen, even when no kind branch below
            // matches.
            sharedViewModel.currentRemixTargetInfo = null
            // A null post or a kind outside these four branches leaves the screen without
            // navigating.
            when (sharedViewModel.currentPublishingPost?.kind) {
                PublishKind.AlbumArt.value ->
                    navController.navigateSafely(
                        "album_art?uri=${tempFilePath}&ratio=$aspectRatioValue",
                        navController.currentBackStackEntry?.destination?.route,
                        viewModel = sharedViewModel,
                    )
                PublishKind.LineArt.value ->
                    navController.navigateSafely(
                        "line_art?uri=${tempFilePath}&ratio=$aspectRatioValue",
                        navController.currentBackStackEntry?.destination?.route,
                        viewModel = sharedViewModel,
                    )
                PublishKind.Doodle.value ->
                    navController.navigateSafely(
                        "doodle?uri=${tempFilePath}&ratio=$aspectRatioValue",
                        navController.currentBackStackEntry?.destination?.route,
                        viewModel = sharedViewModel,
                    )
                PublishKind.InPaint.value ->
                    navController.navigateSafely(
                        "inpaint?uri=${tempFilePath}&ratio=$aspectRatioValue",
                        navController.currentBackStackEntry?.destination?.route,
                        viewModel = sharedViewModel,
                    )
            }
        }
    } catch (e: Exception) {
        // Failures are only logged and printed, not rethrown, so the caller sees a normal return.
        Log.e("ImageCropScreen", "确认裁剪失败: ${e.message}")
        e.printStackTrace()
    }
}
