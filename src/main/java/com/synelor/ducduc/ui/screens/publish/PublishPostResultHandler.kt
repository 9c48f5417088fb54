/*
 * Handles the result of a publish or draft-save call. invoke always clears the publishing flag
 * first. If a post came back, it shows a success toast, clears the page state and replaces the
 * current destination with Profile, then marks the profile for refresh after a delay. If the
 * result is null, it acts only in draft mode: it resets the publish and image state by hand and
 * goes to Recommend.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.XMaxLog
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PublishPostResultHandler(
    private val result: PostModel?,
    private val isDraft: Boolean,
    private val context: Context,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val postViewModel: PublishPostViewModel,
    private val isPublishing: MutableState<Boolean>,
    private val toastMessage: MutableState<String>,
    private val content: MutableState<String>,
    private val navigateViewModel: NavigateViewModel,
) {
    operator fun invoke(scope: CoroutineScope) {
        isPublishing.value = false
        if (result != null) {
            XMaxLog.e("SharedViewModel", "publishPost=Result")
            toastMessage.value =
                context.getString(if (isDraft) R.string.save_to_draft_success else R.string.publish_success)
            sharedViewModel.toast(toastMessage.value)
            clearPageState(sharedViewModel, postViewModel, context, content)
            // Pops the current destination first, so the Profile route replaces it on the back
            // stack instead of being pushed on top of it.
            navController.popBackStack()
            navController.navigateSafely(
                NavigationItem.Profile.route,
                "POST_PUBLISH"
            )
            // Ask the profile screen to refresh shortly after navigating to it
            scope.launch(Dispatchers.IO) {
                // The 500 ms wait lets navigation start before the flag is set. This coroutine
                // belongs to the caller's scope, so it is cancelled if that scope ends before the
                // delay runs out.
                delay(500)
                navigateViewModel.refreshProfileScreen = true
            }
        } else {
            // A null result with isDraft true is treated as a saved draft. A null result with
            // isDraft false does nothing beyond the flag reset above, so the failure handler must
            // cover that case.
            if (isDraft) {
                XMaxLog.e("SharedViewModel", "publishPost=isDraft")
                PublishPostManager.resetCurrentPublishImageList()
                PublishPostManager.resetCurrentPublishPostInfo()
                sharedViewModel.apply {
                    isCheckPushImageState = false
                    isGenerationAiReturn = false
                    clearSelectImage()
                }
                postViewModel.removeTaskJob()
                content.value = ""
                sharedViewModel.toast(context.getString(R.string.save_to_draft_success))
                navController.popBackStack()
                navController.navigateSafely(
                    NavigationItem.Recommend.route,
                    "POST_PUBLISH"
                )
            }
        }
    }
}
