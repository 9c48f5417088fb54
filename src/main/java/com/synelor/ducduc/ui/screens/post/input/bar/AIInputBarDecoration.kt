/*
 * Draws the decoration around the comment text field: a rounded, bordered row holding a hint, the
 * field passed in by the caller and, when there is something to send, a send image. Invoke reads
 * the captured view models, selected post elements and text field state on each recomposition.
 * Tapping send launches commitAiComment in the given scope. The result comes back through
 * viewModel.commitCommentStatus, which this same composition reads, acts on and resets to None.
 */
package com.synelor.ducduc.ui.screens.post.input.bar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportPublisherResult
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.post.comment.CommitCommentStatus
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Decoration box of the comment input field: hint, the text field itself and the send button.
internal class AIInputBarDecoration(
    private val viewModel: PostDetailViewModel,
    private val magicRabbitPattern: String,
    private val selectPostElements: SnapshotStateList<PostElement>,
    private val coroutineScope: CoroutineScope,
    private val sharedViewModel: SharedViewModel,
    private val onCommentCommitListener: (Boolean) -> Unit,
    private val textFieldValueState: MutableState<TextFieldValue>
) {
    /**
     * The text field slot is placed inside a weighted Box, so it takes whatever row width the send
     * image leaves.
     */
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        val replyToCommentObj = viewModel.replyToCommentObj

        val postUid = viewModel.currentPost?.uid
        val postInputText = viewModel.newMessage
            .removePrefix(magicRabbitPattern)
            .trim()
            .toString()
        val isSendButtonVisible = postInputText.isNotBlank() || viewModel.commentImageUri != null

        val fillMaxWidthModifier = Modifier.fillMaxWidth()

        val mainColor = Color(0xFFFFFFFF)
        val innerPadding = 5.dp
        val rowShape = RoundedCornerShape(20.dp)

        val lineColor = 0x1A101010
        val heightDp = 40.dp
        val borderStrong = 1.dp

        // The row is clipped to a 20dp rounded shape before the white background is drawn, so the
        // background follows the corners. heightIn keeps the row at least 40dp tall however short
        // the text is.
        Row(
            modifier = fillMaxWidthModifier
                .clip(RoundedCornerShape(20.dp))
                .background(mainColor)
                .padding(vertical = innerPadding)
                .heightIn(min = heightDp)
                .border(borderStrong, color = Color(lineColor), shape = rowShape),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this box all the width not used by the send image, and the 12dp
            // start padding keeps text off the rounded edge.
            Box(
                modifier = fillMaxWidthModifier.padding(
                    start = 12.dp,
                    top = 5.dp,
                    bottom = 5.dp
                ).weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                // The hint shows only while the text is empty or whitespace. It is drawn before
                // innerTextField, so the field stacks on top of it in the Box.
                if (textFieldValueState.value.text.isBlank()){
                    val replyToCommentHint = viewModel.replyToCommentObj?.userInfo?.userName
                    // When replying to a user named A, the hint is the fixed prefix, then A, then
                    // the LocalColon value. A null reply target or a null or empty name falls back
                    // to say_something.
                    val hint = if (replyToCommentHint?.isNotEmpty() == true) {
                        "回复" + replyToCommentHint + LocalColon.current
                    } else {
                        stringResource(R.string.say_something)
                    }
                    Text(
                        text = hint,
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp, fontFamily = sourceHanMedium,
                        lineHeight = 21.sp
                    )
                }
                innerTextField()
            }

            // The button shows if the text has any non-whitespace character or at least one post
            // element is selected. For example, text "  " with one selected element still shows
            // it.
            val shouldShowButton = textFieldValueState.value.text.isNotBlank() || selectPostElements.size > 0
            if (shouldShowButton) {
                // The lambda is recreated only when a key changes. It passes the text field state
                // object itself rather than its value.
                val commitCallback: () -> Unit = remember(
                    coroutineScope,
                    selectPostElements,
                    sharedViewModel,
                    viewModel
                ) {
                    {
                        coroutineScope.launch {
                            commitAiComment(selectPostElements, sharedViewModel, viewModel, textFieldValueState)
                        }
                    }
                }

                val circleShape = CircleShape
                val buttonSize = 40.dp
                val buttonPadding = 5.dp

                // After the 5dp horizontal padding, the clip and click area is the inner 30dp by
                // 40dp region.
                Image(
                    painter = painterResource(R.drawable.ic_input_send),
                    contentDescription = "send",
                    modifier = Modifier.size(buttonSize)
                        .padding(horizontal = buttonPadding)
                        .clip(circleShape)
                        .clickable(onClick = commitCallback)
                )

                // Setting the status back to None keeps this block from running again on later
                // recompositions. On success, cached input text is removed under the reply
                // target's uid when replying, otherwise under the post uid.
                if (viewModel.commitCommentStatus == CommitCommentStatus.Success) {
                    reportPublisherResult("success")
                    viewModel.commitCommentStatus = CommitCommentStatus.None
                    sharedViewModel.clearSelectImage()
                    onCommentCommitListener.invoke(true)
                    GlobalCacheManager.clearPostDetailPreviewItems()
                    if (viewModel.replyToCommentObj != null) {
                        PageCacheManager.PostDetail.removeInputText(viewModel.replyToCommentObj!!.uid)
                    } else {
                        // currentPost!! throws if no current post is set at this point.
                        PageCacheManager.PostDetail.removeInputText(viewModel.currentPost!!.uid)
                    }
                    PageCacheManager.PostDetail.removeCommentByUid(viewModel.currentPost!!.uid)
                } else if (viewModel.commitCommentStatus == CommitCommentStatus.Fail) {
                    // Failure leaves the cached input text in place and reports false to the
                    // listener.
                    sharedViewModel.toast(R.string.send_failed)
                    viewModel.commitCommentStatus = CommitCommentStatus.None
                    sharedViewModel.clearSelectImage()
                    onCommentCommitListener.invoke(false)
                }
            }
        }
    }
}
