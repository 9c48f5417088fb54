/*
 * Shows a bottom sheet of actions for a long-pressed comment while the view model's dialog flag is
 * set. The comment and its top-level flag come from the view model's longClickCommentObj pair.
 * Everyone gets a copy entry, and a delete entry is added only when the comment author's id equals
 * the signed-in user's id. Picking an entry starts that action in a coroutine and then hides the
 * dialog at once.
 */
package com.synelor.ducduc.ui.screens.post.detail

import android.content.Context
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CreateSelectListDialog
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.components.atoms.SelectListDialogItem
import kotlinx.coroutines.launch

@Composable
fun PostDetailDeleteCopyDialog(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // Remembered outside the sheet: hiding it right after a tap must not cancel the copy or delete.
    val coroutineScope = rememberCoroutineScope()
    // The sheet is composed only while this flag is true, and both the dismiss path and the select
    // path call hideDeleteCopyDialog.
    if (viewModel.isShowDeletCopyDialog) {
        val context = LocalContext.current
        // Skipping the partial state opens the sheet at full height, with no half-height stop.
        val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        //my user id
        val myId = sharedViewModel.me?.userId
        val id = viewModel.longClickCommentObj.first?.userInfo?.userId
        // If both ids are null, for example with no signed-in user and a comment without author
        // info, they compare equal, so the delete entry is shown.
        val isMySelf = myId == id

        ImmersiveModalBottomSheet(
            onDismissRequest = { viewModel.hideDeleteCopyDialog() },
            sheetState = modalSheetState,
            containerColor = Color.Transparent,
        ) {

            val items = if (isMySelf)
                                    listOf(
                                        SelectListDialogItem(
                                            text = R.string.post_detail_dialog_item_copy,
                                        ),
                                        SelectListDialogItem(
                                            text = R.string.post_detail_dialog_item_delete,
                                        )
                                    )
            else listOf(SelectListDialogItem(text = R.string.post_detail_dialog_item_copy))

            CreateSelectListDialog(
                onDismiss = { viewModel.hideDeleteCopyDialog() },
                items = items,
                onSelect = { index ->
                    viewModel.longClickCommentObj.first?.let { comment ->
                        val isParentNode =
                            viewModel.longClickCommentObj.second

                        // Indexes match the items list: 0 is copy and 1 is delete. Index 1 exists
                        // only when isMySelf is true, and any other index does nothing.
                        when (index) {
                            0 -> coroutineScope.launch {
                                copyCommentAction(
                                    sharedViewModel,
                                    context,
                                    comment
                                )
                            }

                            1 -> coroutineScope.launch {
                                deleteCommentAction(
                                    comment,
                                    viewModel,
                                    isParentNode
                                )
                            }
                        }
                    }
                    viewModel.hideDeleteCopyDialog()
                }
            )
        }
    }
}

/** 复制评论文字 */
private fun copyCommentAction(sharedViewModel: SharedViewModel, context: Context, comment: CommentModel) {
    // Copies the comment's text when it is non-null and otherwise falls back to the text inside
    // its content.
    sharedViewModel.copyText(context, comment.text ?: comment.content.text)
}

/** 删除评论；isParentNode 为 true 时是一级评论 */
private suspend fun deleteCommentAction(comment: CommentModel, viewModel: PostDetailViewModel, isParentNode: Boolean) {
    // Suspends in the scope remembered outside the sheet, so hiding the dialog straight after the
    // tap does not stop the deletion.
    viewModel.deleteComment(comment, isParentNode)
}
