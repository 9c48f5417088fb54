/*
 * AIInputBar draws the comment input row for a post detail screen. It holds a multi-line text
 * field that colors occurrences of "@" plus the R.string.magic_bun text, a send button, an
 * optional AI icon and an image-picker button. The field's text is kept in a local TextFieldValue.
 * Each accepted edit is copied into viewModel.newMessage and viewModel.cacheInputText, and
 * LaunchedEffects copy newMessage back into the field. Other effects refocus the field and show
 * the keyboard after an image is picked or a reply target is set. Tapping send launches
 * commitAiComment, and later recompositions act on viewModel.commitCommentStatus.
 */
package com.synelor.ducduc.ui.screens.post.input

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.IMAGE_SELECT_SCENE_POSTDETAIL
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.screens.post.comment.CommitCommentStatus
import com.synelor.ducduc.ui.screens.post.input.bar.commitAiComment
import com.synelor.ducduc.ui.screens.post.input.bar.focusAndShowKeyboard
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.rememberGalleryLauncher

/**
 * Maximum input length in characters. onValueChange rejects any edit whose text is longer than
 * this, and the same number is formatted into the over-length toast.
 */
const val contentMaxLengthV3: Int = 400

/**
 * 创建高亮文本AnnotatedString
 */
private fun createHighlightedText(pattern: String, text: String): AnnotatedString {
    // Walks the text by non-overlapping matches of pattern, copying the plain gaps and each match
    // in order. The output has exactly the input's characters and only the styling differs.
    // Example with pattern "@X" and text "a @X@X": "a " is plain, the match at index 2 follows a
    // space and stays plain, and the match at index 4 follows 'X' and is colored.
    return buildAnnotatedString {
        var startIndex = 0
        var index = text.indexOf(pattern)

        while (index != -1) {
            // 检查前一个字符是否是空格（半角空格）
            val shouldHighlight = !(index != 0 &&  // 如果前面还有字符
                text[index - 1] == ' ' )  // 半角空格

            // 添加前面的普通文本
            if (index > startIndex) {
                append(text.substring(startIndex, index))
            }

            // 根据条件应用高亮样式
            if (shouldHighlight) {
                withStyle(SpanStyle(
                    color = Color(0xFF6C3EBA)
                )) {
                    append(pattern)
                }
            } else {
                // 不高亮时，使用普通文本（与输入文本相同颜色）
                append(pattern)
            }

            // Resuming the search at the end of the match keeps matches from overlapping. For
            // "@X@X" the search finds index 0 and then index 2, never an offset inside the first
            // match.
            startIndex = index + pattern.length
            index = text.indexOf(pattern, startIndex)
        }

        // Appends the tail after the last match. When nothing matched, startIndex is still 0 and
        // the whole text is appended here.
        if (startIndex < text.length) {
            append(text.substring(startIndex))
        }
    }
}

/**
 * isAISelected only picks which AI icon drawable is shown. onAIPanelShowListener gets true from
 * the AI icon and false when the image picker opens. onCommentCommitListener is called once for
 * each Success or Fail status this composable observes.
 */
@Composable
fun AIInputBar(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onAIPanelShowListener: (show: Boolean) -> Unit,
    onCommentCommitListener: (commitSuccess: Boolean) -> Unit,
    isAISelected: Boolean
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Read on every composition. A positive size shows the send button even when the text is
    // blank, and the map is handed to commitAiComment.
    val previewMap = GlobalCacheManager.postDetailPreviewItems

    // 输入框的 TextFieldValue
    val textFieldValue = remember { mutableStateOf(TextFieldValue("")) }
    // While true, the field is disabled, edits are dropped and no over-length toast is shown.
    val isInputLocked = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Built once per composition lifetime. The same string drives the highlight transformation and
    // is stripped from newMessage when deciding whether the message is empty.
    val magicRabbitPattern = remember { "@" + context.getString(R.string.magic_bun) }

    val isSelectingImage = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // 选图完成后记录图片并重新弹出键盘
    val callback: (Uri) -> Unit = remember {
        { uri: Uri ->
            scope.launch { focusAndShowKeyboard(focusRequester, keyboardController) }
            viewModel.commentImageUri = uri
            isSelectingImage.value = false
        }
    }
    rememberGalleryLauncher(onResult = callback)



    // 当 ViewModel 中的 newMessage 更新时，自动更新 TextFieldValue
    LaunchedEffect(viewModel.newMessage) {
        // A null message is treated as empty text.
        val currentText = viewModel.newMessage ?: ""

        Log.e("retoreInputBarWhenCommentClick", "viewModel.newMessage: ${currentText}")

        if (textFieldValue.value.text != currentText) {
            textFieldValue.value = TextFieldValue(
                text = currentText,
                selection =   androidx.compose.ui.text.TextRange(currentText.length)
            )
        }

        Log.e("retoreInputBarWhenCommentClick", "textFieldValue.text  ${textFieldValue.value.text} ")
    }

    // 初始化输入内容，光标置于末尾
    LaunchedEffect(Unit) {
        val currentText = viewModel.newMessage ?: ""
        Log.e("retoreInputBarWhenCommentClick", "currentText: ${currentText}")
        textFieldValue.value = TextFieldValue(
            text = currentText,
            selection =   androidx.compose.ui.text.TextRange(currentText.length)
        )
    }



    // 选图结束且已有图片时，重新聚焦并弹出键盘
    LaunchedEffect(isSelectingImage.value) {
        // Acts only once selection is over and a URI is stored. On first composition the flag is
        // false, so an already stored URI also triggers a refocus.
        if (isSelectingImage.value || viewModel.commentImageUri == null) {
            return@LaunchedEffect
        }
        // Waits 100 ms before requesting focus. Any exception from requestFocus is swallowed, so
        // keyboardController.show still runs.
        delay(100)
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {}
        keyboardController?.show()
    }
    // 监听评论 回复
    LaunchedEffect(viewModel.replyToPostObj) {
        // Keyed on replyToPostObj: each new non-null reply target refocuses the field and shows
        // the keyboard, while null does nothing.
        if (viewModel.replyToPostObj == null) { return@LaunchedEffect }
        delay(100)
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {}
        keyboardController?.show()
    }


    // The clickable with no indication and an empty handler takes taps on the bar's padding
    // without a ripple.
    Row(
        modifier = Modifier.fillMaxWidth().
        wrapContentHeight().padding(horizontal =10.dp)
            .heightIn(min = 60.dp)
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource()
                }){
            }
            ,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // 2. 输入框
        val visualTransformation = remember {
            // OffsetMapping.Identity is valid here because createHighlightedText never adds or
            // removes characters. Cursor and selection offsets therefore map one to one.
            VisualTransformation { text ->
                TransformedText(
                    text = createHighlightedText(magicRabbitPattern, text.text),
                    offsetMapping = OffsetMapping.Identity
                )
            }
        }
        // Remembered with viewModel, context and sharedViewModel as keys. It reads isInputLocked
        // and textFieldValue through .value at call time, so the values are current. The length
        // check applies to the edit as typed: an edit longer than 400 characters is rejected
        // whole, the field keeps its old value and a toast is shown. Accepted text has every "\n"
        // removed, so "hi\nthere" becomes "hithere".
        val onValueChange = remember(viewModel, context, sharedViewModel) {
            { newValue: TextFieldValue ->
                if (!isInputLocked.value  && newValue.text.length<= contentMaxLengthV3) {
                    // 去掉换行符
                    val textValue = newValue.text
                    val replaceValue = textValue.replace(Regex("\n"), "")
                    textFieldValue.value = newValue.copy(text = replaceValue)

                    // Writing newMessage restarts the LaunchedEffect keyed on it, which then finds
                    // equal text and leaves the selection alone.
                    viewModel.newMessage = replaceValue

                    viewModel.cacheInputText(replaceValue)
                }else if(!isInputLocked.value) {
                    val string = context.getString(R.string.comment_max_length, contentMaxLengthV3)
                    sharedViewModel.toast(string)
                }
            }
        }

        // Newlines are stripped on input, so the up to five visible lines come only from wrapping.
        BasicTextField(
            value = textFieldValue.value,
            onValueChange = onValueChange,
            modifier = Modifier
                .wrapContentHeight()
                .weight(1F)
                .focusRequester(focusRequester),

            enabled = !isInputLocked.value,
            textStyle = TextStyle(
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
                textAlign = TextAlign.Start,

                lineHeight = 21.sp, // 控制行高
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.None,
                    mode = LineHeightStyle.Mode.Fixed,
                ),

                // 控制 Android 字体内边距的平台样式
                platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                    includeFontPadding = false
                )
            ),
            singleLine = false,
            maxLines = 5,
            visualTransformation = visualTransformation,
            cursorBrush =SolidColor(Color.Black),

            decorationBox = { innerTextField ->
                val replyToComment = viewModel.replyToCommentObj != null
                val postAuthor = viewModel.currentPost?.uid

                // 输入为空且没有图片
                val newMessageAsNull = viewModel.newMessage.removePrefix(magicRabbitPattern)
                    .trim().isBlank() && viewModel.commentImageUri == null


                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color(0xFFFFFFFF))
                        .padding(vertical =5.dp)
                        .heightIn(min = 40.dp)
                        .border(1.dp, Color(0x1A101010),
                            RoundedCornerShape(20.dp)),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, top = 5.dp, bottom = 5.dp).weight(1f) ,
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder is drawn under innerTextField only while the field text
                        // is blank. It reads "回复" plus the reply comment's user name and the local
                        // colon when that name is non-empty, and say_something otherwise.
                        if (textFieldValue.value.text.isBlank()) {
                            val userName = viewModel.replyToCommentObj?.userInfo?.userName
                            val replyText = if (!userName.isNullOrEmpty()) {
                                "回复" + userName + LocalColon.current
                            } else {
                                stringResource(R.string.say_something)
                            }
                            Text(
                                text  =  replyText,
                                color = textDefaultColor.copy(alpha = 0.6f),//與輸入文字保持一致
                                fontSize = 14.sp,
                                lineHeight = 21.sp, // 控制行高
                                fontFamily = sourceHanMedium
                            )
                        }

                        // Text输入框
                        innerTextField()

                    }

                    // 显示发送 按钮 只要有文字 或者图片 就显示发送按钮
                    if (!textFieldValue.value.text.isBlank() || previewMap?.size!! > 0) {
                        // The send icon shows when the text is non-blank or preview items exist.
                        // commitAiComment runs in this composable's coroutine scope.
                        Image(
                            painter = painterResource(R.drawable.ic_input_send),
                            contentDescription = "send",
                            modifier = Modifier.size(40.dp).padding(horizontal = 5.dp)
                                .clip(CircleShape)
                                .clickable { scope.launch {
                                    commitAiComment(previewMap, sharedViewModel, viewModel, textFieldValue) }
                                }
                        )
                        // Checked during composition inside the send-button branch, so a status is
                        // handled only while the button is displayed. Resetting it to None right
                        // away means each Success or Fail is acted on once.
                        if (viewModel.commitCommentStatus == CommitCommentStatus.Success) {
                            sharedViewModel.toast(R.string.send_success)

                            viewModel.commitCommentStatus = CommitCommentStatus.None

                            sharedViewModel.clearSelectImage()

                            onCommentCommitListener(true)

                            // On success, global preview items are cleared. The cached input is
                            // removed under the reply comment's uid when replying, or under the
                            // post's uid otherwise. The cached comment is then removed by the post
                            // uid.
                            GlobalCacheManager.clearPostDetailPreviewItems()
                            if (viewModel.replyToCommentObj != null) {
                                PageCacheManager.PostDetail.removeInputText(viewModel.replyToCommentObj!!.uid) }
                            else {
                                PageCacheManager.PostDetail.removeInputText(viewModel.currentPost!!.uid)
                            }
                            PageCacheManager.PostDetail.removeCommentByUid(viewModel.currentPost!!.uid)

                        } else if (viewModel.commitCommentStatus == CommitCommentStatus.Fail) {
                            // On failure, the same toast, reset, image clearing and listener call
                            // happen as on success. Preview items and cached input text are kept.
                            sharedViewModel.toast(R.string.send_failed)
                            viewModel.commitCommentStatus = CommitCommentStatus.None
                            sharedViewModel.clearSelectImage()
                            onCommentCommitListener(false)
                        }
                    }

                }
            }
        )

        // Action buttons beside the field, each a 40 dp circular icon.
        Row(modifier = Modifier.height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            //AI魔法兔子
            val aimagicbuntag = if(isAISelected) R.drawable.ic_input_ai_image_selected else R.drawable.ic_input_ai_image
            // The AI icon appears only when aiMagicPost has at least one element. A null post or
            // null element list counts as zero.
            if ((viewModel.aiMagicPost?.elements?.size ?: 0) > 0) {
                Image(
                    painter = painterResource(aimagicbuntag),
                    contentDescription = "AIimage",
                    modifier = Modifier.padding(start = 10.dp).size(40.dp)
                        .clip(CircleShape)
                        .clickable {
                            onAIPanelShowListener(true)
                        }
                )
            }
            // 2. 选择图片按钮
            Image(
                painter = painterResource(R.drawable.ic_input_select_image),
                contentDescription = "selectImage",
                modifier = Modifier.padding(start = 10.dp).size(40.dp)
                    .clip(CircleShape)
                    .clickable {
                        // isSelectingImage becomes true only when the sharedViewModel check with
                        // argument 18 returns false. The later steps run in either case: the AI
                        // panel closes, the picker dialog opens and needShowCommentPanel is set.
                        if (!sharedViewModel.checkOppoMediaPrivacyDialog(18))
                            isSelectingImage.value = true
                        onAIPanelShowListener(false)
                        // The dialog gets a new ArrayList holding the current global selection. A
                        // null global selection yields an empty list.
                        val cache = ArrayList<SelectImageModel>()
                        GlobalCacheManager.postDetailSelectElements?.forEach { cache.add(it) }
                        DialogHelper.showMultiImageSelectDialog(IMAGE_SELECT_SCENE_POSTDETAIL, selectedList = cache)
                        sharedViewModel.needShowCommentPanel = true
                    }
            )

        }


    }
}
