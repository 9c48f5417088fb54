/*
 * Builds the pointer handler for a post card. A long press opens the delete dialog, but only when
 * onDelete is given. A tap reports the click and opens the post detail, or the login screen when
 * there is no me. Both gestures do nothing on a disabled card, and a tap also does nothing on a
 * generating post.
 */
package com.synelor.ducduc.ui.screens.album

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportClickUpdate
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun postCardTapHandler(
    enabled: Boolean,
    onDelete: ((PostModel) -> Job)?,
    showDeleteDialog: (Boolean) -> Unit,
    post: PostModel,
    index: Int,
    clickFrom: String,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    coroutineScope: CoroutineScope
) = PointerInputEventHandler {
    detectTapGestures(
        onLongPress = {
            if (!enabled) return@detectTapGestures

            if (onDelete != null) {
                // Only the dialog is shown; onDelete itself is not called here.
                showDeleteDialog(true)
            }
        },
        onTap = {
            if (!enabled) return@detectTapGestures

            if (post.status == "generating") { return@detectTapGestures }

            ReportClickUpdate(post, index, clickFrom)

            if (sharedViewModel.me == null) {
                navController.navigateSafely("PHONE_LOGIN")
                return@detectTapGestures
            }
            sharedViewModel.commentPayload = null
            sharedViewModel.curPost = post
            coroutineScope.launch {
                // commentPayload is cleared and curPost is set before this navigation, so
                // PostCardDetail opens on this post with commentPayload empty.
                navController.navigateSafely("PostCardDetail")
            }
        }
    )
}
