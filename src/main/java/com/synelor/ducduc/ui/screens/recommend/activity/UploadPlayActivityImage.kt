/*
 * Uploads a picked image URI and stores the returned URL in uploadedImagePath. The uploading state
 * guards against overlapping calls.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.synelor.ducduc.track.DucActivity
import com.synelor.ducduc.track.ReportUploadImageInInviteLandingPage
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel

internal suspend fun uploadPlayActivityImage(
    recommendViewModel: RecommendViewModel,
    vModel: SharedViewModel,
    ur: Uri,
    uploading: MutableState<Boolean>,
    dropMenuExpanded: MutableState<Boolean>
) {
    // Returns immediately while an earlier upload is still in progress.
    if (uploading.value) return
    val content = recommendViewModel.curPlayActivityContent

    // 上报上传图片操作
    if (content != null) {
        // Sent before the upload starts, and only when a content was recorded. A missing source
        // falls back to Gallery, and the last argument is always false here.
        ReportUploadImageInInviteLandingPage(
            DucActivity(
                content.uid, content.name, content.type,
                content.degree
            ),
            recommendViewModel.curImageSource ?: "Gallery", false
        )
    }

    uploading.value = true
    try {
        dropMenuExpanded.value = false
        // The millisecond suffix gives each upload its own name, for example
        // play_activity2_<millis>.png.
        val imageName = "play_activity2_${System.currentTimeMillis()}.png"
        val url = vModel.uploadImageUri(ur, imageName)
        recommendViewModel.uploadedImagePath = url
        uploading.value = false
    } catch (_: Exception) {
        uploading.value = false
        vModel.toast("上传出错")
    }
}
