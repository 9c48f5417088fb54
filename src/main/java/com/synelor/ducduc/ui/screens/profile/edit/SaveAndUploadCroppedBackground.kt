/*
 * Crops the source bitmap using the current scale, offsets, rotation and crop box, writes the
 * result to a temporary file, and hands that file to the view model's image uploader. The loading
 * flag is turned on in the main context before the upload. The upload callbacks clear it on
 * success or failure, always by launching on the main dispatcher through the given scope. A
 * successful upload also reports the file type and leaves the screen. If there is no bitmap or the
 * temp file cannot be written, the function returns without touching the loading flag.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.navigation.NavController

import com.synelor.ducduc.track.reportUploadFile
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.captureCroppedImageCover
import com.synelor.ducduc.utils.saveBitmapToTempFile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 输入: sourceBitmapState, context, viewModel, tag, scaleState, offsetXState, offsetYState, rotationState, cropBoxRectState, loadingState, scope, navController
 * 输出: 上传完成或失败回调
 * 作用: 截图裁剪结果、保存临时文件并上传到 COS
 */
suspend fun saveAndUploadCroppedBackground(
    sourceBitmapState: MutableState<Bitmap?>,
    context: Context,
    viewModel: SharedViewModel,
    tag: String,
    scaleState: MutableState<Float>,
    offsetXState: MutableState<Float>,
    offsetYState: MutableState<Float>,
    rotationState: MutableState<Float>,
    cropBoxRectState: MutableState<Rect>,
    loadingState: MutableState<Boolean>,
    scope: CoroutineScope,
    navController: NavController
) {
    // Without a source bitmap there is nothing to crop, so the function stops here.
    val bitmap = sourceBitmapState.value ?: return

    try {
        val croppedBitmap = captureCroppedImageCover(
            bitmap,
            scaleState.value,
            offsetXState.value,
            offsetYState.value,
            rotationState.value,
            cropBoxRectState.value
        )

        // 保存到临时文件
        val tempUri = saveBitmapToTempFile(context, croppedBitmap) ?: return

        // Loading is switched on only after the crop and the temp-file save have both succeeded.
        withContext(Dispatchers.Main) {
            loadingState.value = true
        }

        viewModel.imageUploader?.uploadImage(
            tempUri,
            object : CosImageUploader.UploadCallback {
                override fun onStart() {
                    scope.launch(Dispatchers.Main) {
                        loadingState.value = true
                    }
                }

                override fun onSuccess(remotePath: String, localUri: Uri) {
                    // The file type comes from the temp Uri this function created, not from the
                    // Uri passed back in localUri.
                    val uploadLocalUri = tempUri
                    val extension = viewModel.getFileExtensionFromUri(uploadLocalUri, context)
                    val fileType = viewModel.getFileType(extension)
                    reportUploadFile(fileType)
                    scope.launch(Dispatchers.Main) {
                        Log.d(tag, "背景上传成功: $remotePath")
                        loadingState.value = false
                        // Success is the only outcome that leaves the crop screen.
                        navController.popBackStack()
                    }
                }

                override fun onFail(message: String) {
                    scope.launch(Dispatchers.Main) {
                        Log.e(tag, "背景上传失败: $message")
                        // On failure the user stays on the screen, so they can confirm again.
                        loadingState.value = false
                    }
                }

                override fun onComplete() {}
            },
            "background_${System.currentTimeMillis()}.png"
        )

    } catch (e: Exception) {
        // This catches exceptions thrown while cropping, saving or starting the upload. Errors
        // reported later through onFail do not reach this handler.
        Log.e(tag, "确认裁剪失败: ${e.message}")
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            loadingState.value = false
        }
    }
}
