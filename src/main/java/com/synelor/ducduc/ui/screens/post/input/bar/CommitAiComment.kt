/*
 * Submits a comment or reply on the current post detail. It logs the click, stops with a toast
 * while the global cache reports an unsuccessful selected element, then builds a request from the
 * field text and selected elements and passes it to the view model.
 */
package com.synelor.ducduc.ui.screens.post.input.bar

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue

import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportPublisherClick
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator

suspend fun commitAiComment(
    selectPostElements: SnapshotStateList<PostElement>,
    sharedViewModel: SharedViewModel,
    viewModel: PostDetailViewModel,
    textFieldValue: MutableState<TextFieldValue>,
) {
    reportPublisherClick(
        "comment_create",
        selectPostElements.isNotEmpty(),
        textFieldValue.value.text.isNotBlank()
    )
    // This check runs before any request is built, so nothing is submitted while an element is
    // pending.
    val hasUnSuccess = GlobalCacheManager.hasPostDetailSelectElementsUnSuccessItem()
    if (hasUnSuccess) {
        sharedViewModel.toast(R.string.post_detail_ai_task_not_finish)
        return
    }

    // The `!!` throws if no post is loaded.
    val commitPostId = viewModel.currentPost!!.uid
    val commitCommentId = viewModel.replyToCommentObj?.uid
    // Replies target the comment being answered; otherwise the comment goes on the post itself
    val request = PostObjectCreator.commitCommentRequestMaker(
        commitCommentId.takeIf { !it.isNullOrEmpty() } ?: commitPostId
    ).apply {
        text(textFieldValue.value.text)
        entryPostId(commitPostId)
        // The entry comment id is only set for replies, and may still be null.
        if (viewModel.replyToCommentObj != null) {
            entryCommentId(viewModel.replyEntryCommentObj?.uid)
        }
        listElement(selectPostElements)
    }.create()
    // The flag is true for a reply id such as "c1", and false for null or "".
    viewModel.commitComment(request, !commitCommentId.isNullOrEmpty(), viewModel.replyType)
}
