/*
 * Crops the avatar bitmap being edited with the current scale, offset, rotation and crop box,
 * saves the result to a temporary file and uploads it through the shared view model's uploader.
 * The upload callback branches on joinType. With joinType 2 it stores the URL on the community
 * being edited, moves the guide step from 2 to 3 when a community id is set, and pops back. Any
 * other value copies the URL onto the current user. The loading flag is raised only once a file
 * URI exists.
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
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.captureCroppedImageCover
import com.synelor.ducduc.utils.saveBitmapToTempFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun cropAndUploadAvatar(
    sourceBitmap: MutableState<Bitmap?>,
    context: Context,
    viewModel: SharedViewModel,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    rotation: MutableFloatState,
    cropBoxRect: MutableState<Rect>,
    loading: MutableState<Boolean>,
    scope: CoroutineScope,
    joinType: Int,
    communityViewModel: CommunityViewModel,
    navController: NavController
) {
    // Without a source bitmap there is nothing to crop, so the function returns without touching
    // loading.
    val bitmap = sourceBitmap.value ?: return
    try {
        // Reads each transform value once, so the crop uses one consistent snapshot even if the
        // gesture state changes meanwhile.
        val currentScale = scale.floatValue
        val currentOffsetX = offsetX.floatValue
        val currentOffsetY = offsetY.floatValue
        val currentRotation = rotation.floatValue
        val currentCropBoxRect = cropBoxRect.value

        val croppedBitmap = captureCroppedImageCover(
            bitmap,
            currentScale,
            currentOffsetX,
            currentOffsetY,
            currentRotation,
            currentCropBoxRect
        )
        val saveUri = saveBitmapToTempFile(context, croppedBitmap)
        Log.d("ImageCropScreen", "裁剪图像保存成功: $saveUri")
        if (saveUri != null) {
            // The loading flag is written on the main dispatcher here, while the callbacks below
            // clear it inside scope.
            withContext(Dispatchers.Main) { loading.value = true }
            viewModel.imageUploader?.uploadImage(saveUri, object : CosImageUploader.UploadCallback {
                override fun onSuccess(imgUrl: String, filename: String?) {
                    // The callback hands its work to the caller's scope, so the suspend view-model
                    // calls and navigation run there.
                    scope.launch {
                        if (joinType == 2) {
                            communityViewModel.editCommunity(communityViewModel.communityEdit.value.copy(avatarUrl = imgUrl))
                            if (communityViewModel.communityId.value != UUID_ZERO && communityViewModel.userGuideStep.value == 2)
                                communityViewModel.setUserGuideStep(3)
                            loading.value = false
                            navController.popBackStack()
                        } else {
                            val user = viewModel.user.value!!.copy(avatarUrl = imgUrl)
                            setUser(viewModel, user)
                            loading.value = false
                        }
                    }
                }

                override fun onFailure(errorMsg: String) {
                    scope.launch {
                        toastError("${errorMsg}上传失败，请稍后再试")
                        loading.value = false
                    }
                }
            }, "avatar_${System.currentTimeMillis()}.png")
        }
    } catch (e: Exception) {
        Log.e("ImageCropScreen", "确认裁剪失败: ${e.message}")
        e.printStackTrace()
        // Clears loading if any earlier step threw, including after it was raised.
        withContext(Dispatchers.Main) { loading.value = false }
    }
}
