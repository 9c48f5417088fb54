/*
 * Shows a tappable magic-rabbit suggestion row under the post comment input and, on tap, inserts a
 * pattern into the comment text at the cursor. MagicRabbitSuggestion wraps the incoming
 * TextFieldValue in a remembered MutableState and builds a remembered MagicRabbitButtonContent,
 * whose invoke draws the row. The click handler rewrites that state and viewModel.newMessage with
 * the same text, sets the shared showMagicRabbitSuggestion flag to false, then reports an NPC
 * comment confirmation event built from the post, the user and the new text.
 */
package com.synelor.ducduc.ui.screens.post.input

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.getDetailKind
import com.synelor.ducduc.network.model.getRefNums
import com.synelor.ducduc.network.model.isVideo
import com.synelor.ducduc.track.MagicInfo
import com.synelor.ducduc.track.ReportConfirmNpcComment
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel

/**
 * Holds everything the click handler needs; MagicRabbitSuggestion passes each value in unchanged.
 */
class MagicRabbitButtonContent(
    private val viewModel: PostDetailViewModel,
    private val sharedViewModel: SharedViewModel,
    private val magicRabbitPattern: String,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val showMagicRabbitSuggestion: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Row(
            Modifier
                .padding(start = 8.dp)
                .fillMaxWidth()
                .height(78.dp)
                .noEffectClickable(
                    onClick = remember(this@MagicRabbitButtonContent, viewModel, sharedViewModel) {
                        // The lambda is remembered with this instance and both view models as
                        // keys, so recompositions reuse it until one of them changes.
                        fun() {
                            onMagicRabbitClick(
                                magicRabbitPattern,
                                viewModel,
                                sharedViewModel,
                                textFieldValue,
                                showMagicRabbitSuggestion
                            )
                        }
                    }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                Modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = painterResource(R.drawable.magic_rabbit_dialog),
                    contentDescription = "",
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                )
                Text(
                    stringResource(id = R.string.magic_bun),
                    color = Color(0xFF6C3EBA),
                    fontSize = 12.sp,
                    fontFamily = sourceHanMedium
                )
            }
        }
    }

    /**
     * The parameters receive the same values as the constructor fields of the same names, passed
     * from the click lambda.
     */
    private fun onMagicRabbitClick(
        magicRabbitPattern: String,
        viewModel: PostDetailViewModel,
        sharedViewModel: SharedViewModel,
        textFieldValue: MutableState<TextFieldValue>,
        showMagicRabbitSuggestion: MutableState<Boolean>
    ) {
        val text = textFieldValue.value.text
        // The selection end serves as the cursor; for a selected range, all text up to its end is
        // kept before the insertion.
        val cursorPosition = textFieldValue.value.selection.end

        // tìm vị trí đâu tiên ở trước vị trí con trỏ mà gặp ký tự '@'
        var lastAtIndex = -1
        // Scans backwards from the character just before the cursor and keeps the nearest '@'; the
        // scan does not stop at spaces. With the cursor at 0 the range is empty and lastAtIndex
        // stays -1.
        for (i in cursorPosition - 1 downTo 0) {
            if (text[i] == '@') {
                lastAtIndex = i
                break
            }
        }

        // nếu trước vị trí con trỏ có ký tự '@', thay đoạn từ '@' tới con trỏ bằng text
        if (lastAtIndex != -1) {
            val textBeforeAtSign = text.substring(0, lastAtIndex)
            val textAfterAtSign = text.substring(lastAtIndex, cursorPosition)
            val newText = text.substring(cursorPosition)
            // Everything from the '@' up to the cursor is dropped. For example, text "hi @bo" with
            // the cursor at 6 finds '@' at 3, so the result is "hi " + pattern, and the cursor
            // lands at 3 plus the pattern length.
            val newMessage = "$textBeforeAtSign$magicRabbitPattern$newText"
            // set cursor (đưa con trỏ về vị trí ngay sau text vừa được chèn)
            val newCursorPosition = "$textBeforeAtSign$magicRabbitPattern".length
            textFieldValue.value = TextFieldValue(
                newMessage,
                selection = TextRange(newCursorPosition)
            )
            // Writes the same text to the view model so it matches the local field state.
            viewModel.newMessage = newMessage
        } else { // nếu trước vị trí con trỏ không có ký tự '@', ta có thê có khoang cách hoặc từ rồi mới tới con trỏ
            // With no '@' before the cursor, nothing is removed and the pattern goes in at the
            // cursor. For example, "abc" with the cursor at 1 becomes "a" + pattern + "bc", with
            // the cursor at 1 plus the pattern length.
            val textBeforeAtSign = text.substring(0, cursorPosition)
            val newText = text.substring(cursorPosition)
            val newMessage = "$textBeforeAtSign$magicRabbitPattern$newText"
            // set cursor (đưa con trỏ về vị trí ngay sau text vừa được chèn)
            val newCursorPosition = "$textBeforeAtSign$magicRabbitPattern".length
            textFieldValue.value = TextFieldValue(
                newMessage,
                selection = TextRange(newCursorPosition)
            )
            viewModel.newMessage = newMessage
        }
        // Clears the flag the caller shares, which hides the suggestion once the text has been
        // inserted.
        showMagicRabbitSuggestion.value = false

        val currentPost = viewModel.currentPost
        val currency = sharedViewModel.currency.toInt()
        // Records only whether a comment image is attached, not the URI itself.
        val imageUri = viewModel.commentImageUri != null
        val userName = sharedViewModel.me?.userName ?: ""
        val userId = sharedViewModel.me?.userId ?: ""
        // Requires currentPost to be non-null; a null post throws here before the event is sent.
        val postTitle = viewModel.currentPost!!.title ?: ""
        // Read back from newMessage after the rewrite, so the event carries the text that includes
        // the inserted pattern.
        val postContent = viewModel.newMessage ?: ""
        val kind = viewModel.currentPost?.getDetailKind() ?: ""
        // Missing post details fall back to an empty string or 0, while isvideo stays null when
        // there is no post.
        val refNum = viewModel.currentPost?.getRefNums() ?: 0
        val isvideo = viewModel.currentPost?.isVideo()

        // Báo cáo event xác nhận comment của NPC
        ReportConfirmNpcComment(currentPost, MagicInfo(
            -1,
            currency,
            postTitle,
            postContent,
            userId,
            userName,
            imageUri,
            refNum,
            kind,
            isvideo
        ))
    }
}

/**
 * 输入 @ 时弹出的魔法兔建议：点击后把提及插入输入框（经由 viewModel.newMessage 回写到输入框）。
 */
@Composable
fun AnimatedVisibilityScope.MagicRabbitSuggestion(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    magicRabbitPattern: String,
    textFieldValue: TextFieldValue,
    showMagicRabbitSuggestion: MutableState<Boolean>,
) {
    // The state is recreated whenever the caller passes a different TextFieldValue. A tap's
    // rewrite stays local until then, and the caller sees it only through viewModel.newMessage and
    // the suggestion flag.
    val textFieldState = remember(textFieldValue) { mutableStateOf(textFieldValue) }
    // textFieldState is one of the keys, so a new content object is built whenever the state is
    // recreated, and the handler never writes to a stale state.
    val content = remember(viewModel, sharedViewModel, magicRabbitPattern, textFieldState, showMagicRabbitSuggestion) {
        MagicRabbitButtonContent(viewModel, sharedViewModel, magicRabbitPattern, textFieldState, showMagicRabbitSuggestion)
    }
    // Calls the operator invoke with this AnimatedVisibilityScope as its argument.
    content(this)
}
