/*
 * Reacts to avatar upload events by toggling a loading flag and navigating once the image has a
 * remote path. Every callback launches on the main dispatcher, so Compose state and navigation
 * change on the main thread whatever thread the uploader calls from.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.utils.CosImageUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageUploadCallback(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val joinType: Int,
    private val communityViewModel: CommunityViewModel,
    private val navController: NavController,
    private val viewModel: SharedViewModel
) : CosImageUploader.UploadCallback {
    override fun onStart() {
        scope.launch(Dispatchers.Main) { loading.value = true }
    }

    override fun onSuccess(remotePath: String, localUri: Uri) {
        scope.launch(Dispatchers.Main) {
            // joinType 2 hands the remote path to the user-guide flow and pops back to that
            // screen. Any other value saves it as the user's avatar, clears loading and returns to
            // the profile screen.
            if (joinType == 2) {
                // 配合UserGuide流程 上传完成后记录头像链接，并直接回到向导。
                communityViewModel.userGuideStep = 2
                communityViewModel.selectedUserAvatar = remotePath
                navController.popBackStack(NavigationItem.UserGuide.route, inclusive = false)
            } else {
                viewModel.updateUserAvatar(remotePath)
                loading.value = false
                navController.popBackStack(NavigationItem.Profile.route, inclusive = false)
            }
        }
    }

    /**
     * A failure only clears the flag and logs the message, leaving the user on the current screen.
     */
    override fun onFail(message: String) {
        scope.launch(Dispatchers.Main) {
            loading.value = false
            Log.e("ImageCropScreen", "上传失败: $message")
        }
    }

    override fun onComplete() { }
}
