/*
 * Crops the loaded avatar bitmap using the current scale, offset, rotation and crop rectangle,
 * writes the result to a temporary file, and hands it to the shared image uploader. The crop runs
 * on the Default dispatcher and the file write on IO, so the suspend caller can stay on the main
 * thread. The callback gets the scope, the uploading flag, the guide step and the view models, and
 * from then on owns what follows the upload.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.utils.captureCroppedImageCover
import com.synelor.ducduc.utils.saveBitmapToTempFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 头像裁剪确认：按当前缩放、平移、旋转截取裁切框内的图像，存成临时文件后上传，
 * 上传进度与结果由 ImageUploadCallback 处理（引导流程记录头像，否则更新用户头像）。
 */
internal suspend fun cropAndUpload(
    scale: MutableFloatState,
    context: Context,
    sharedViewModel: SharedViewModel,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    rotation: MutableFloatState,
    originalBitmap: MutableState<Bitmap?>,
    cropRect: MutableState<Rect>,
    isUploading: MutableState<Boolean>,
    scope: CoroutineScope,
    guideStep: Int,
    communityViewModel: CommunityViewModel,
    navController: NavController
) {
    // With no bitmap loaded, this returns before doing any work and leaves isUploading untouched.
    val bitmap = originalBitmap.value ?: return
    try {
        val cropped = withContext(Dispatchers.Default) {
            captureCroppedImageCover(
                bitmap,
                scale.floatValue,
                offsetX.floatValue,
                offsetY.floatValue,
                rotation.floatValue,
                cropRect.value
            )
        }
        // A null uri also returns silently, and isUploading keeps whatever value it had.
        val uri = withContext(Dispatchers.IO) { saveBitmapToTempFile(context, cropped) } ?: return
        val uploader = sharedViewModel.imageUploader
        if (uploader == null) {
            Log.e("ImageCropScreen", "imageUploader is null")
            return
        }
        // The file name embeds the current epoch milliseconds, so each upload gets a timestamped
        // avatar name.
        uploader.uploadImage(
            uri,
            ImageUploadCallback(scope, isUploading, guideStep, communityViewModel, navController, sharedViewModel),
            "avatar_${System.currentTimeMillis()}.png"
        )
    } catch (e: Exception) {
        Log.e("ImageCropScreen", "确认裁剪失败: ${e.message}")
        // Only a thrown exception resets isUploading here; the early returns above leave it
        // unchanged.
        isUploading.value = false
    }
}
