/*
 * Shows a full-screen reply composer over a post: a dimmed overlay, an optional mention-suggestion
 * panel, a length-capped text field and an image attachment and send row. The composable keeps a
 * local TextFieldValue in sync with the view model's newMessage, highlights the magic rabbit
 * mention through a visual transformation, and gates that mention through the shared view model's
 * publish guard. Sending runs through sendReply, which uploads the picked image, builds and
 * commits the comment request, and holds a shared lock flag for its whole run. On leaving
 * composition, the reply fields in the view model are reset.
 */
package com.synelor.ducduc.ui.screens.post.input

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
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
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.screens.post.comment.CommitCommentStatus
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.network.model.detailKind
import com.synelor.ducduc.network.model.isVideo
import com.synelor.ducduc.network.model.refNums
import com.synelor.ducduc.track.MagicInfo
import com.synelor.ducduc.track.ReportCancelNpcComment
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.XmaxStringUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.rememberGalleryLauncher

/**
 * Cap on reply length, checked in onValueChange against the incoming text before newlines are
 * stripped; an edit longer than 400 characters is dropped whole and a toast reports the limit.
 */
const val contentMaxLength = 400

/**
 * Draws nothing unless a comment reply target exists, or a post reply target and a current post
 * both exist; everything it edits lives in the passed PostDetailViewModel so it outlives this
 * composable.
 */
@Composable
fun ReplyInputAreaV2(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel(),
) {
    // Returning here after the area was shown removes the effects below from composition, so the
    // DisposableEffect's onDispose runs and clears the view model's reply state.
    val visible = viewModel.replyToCommentObj != null || (viewModel.replyToPostObj != null && viewModel.currentPost != null)
    if (!visible) return

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Re-read on each recomposition, so the effect keyed on it below runs whenever the keyboard
    // inset changes.
    val imeHeight = with(density) { WindowInsets.ime.getBottom(this).toDp() }

    var isKeyboardVisible by remember { mutableStateOf(false) }
    // Built once from a string resource with a leading "@"; every mention check, removal and
    // highlight below uses this exact string.
    val magicRabbitPattern = remember { "@${context.getString(R.string.magic_bun)}" }

    // Focus requester
    val requester = remember { FocusRequester() }

    LaunchedEffect(visible) {
        if (!visible) {
            viewModel.useMagicRabbit = false
        }
    }
    LaunchedEffect(imeHeight) {
        isKeyboardVisible = imeHeight > 0.dp
    }


    // Local editing state holding both the text and the caret; the view model only stores the
    // plain text.
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    // Copies outside changes to newMessage into the field. The equality check matters: typing sets
    // newMessage to the same sanitized text, so no replacement happens and the caret stays where
    // the user put it instead of jumping to the end.
    LaunchedEffect(viewModel.newMessage) {
        val message = viewModel.newMessage ?: ""
        if (textFieldValue.text != message) {
            textFieldValue = TextFieldValue(message, selection = TextRange(message.length))
        }
    }

    // On first show, loads any saved message with the caret at its end, then asks for focus after
    // a short delay.
    LaunchedEffect(Unit) {
        val message = viewModel.newMessage ?: ""
        textFieldValue = TextFieldValue(message, selection = TextRange(message.length))
        scope.launch {
            focusInputLater(requester)
        }
    }

    // Kept as a MutableState object rather than only a delegated var, so sendReply can set and
    // clear the same lock that disables the field and the buttons.
    val isInputLockedState = remember { mutableStateOf(false) }
    val isInputLocked by isInputLockedState
    var isSelectingImage by remember { mutableStateOf(false) }

    // When the picker returns, the uri is stored and the selecting flag cleared; focus and the
    // keyboard are requested again 300 ms later.
    val chooseImageFromGalleryLauncher = rememberGalleryLauncher(onResult = { uri ->
        scope.launch {
            delay(300)
            requester.requestFocus()
            keyboardController?.show()
        }
        viewModel.commentImageUri = uri
        isSelectingImage = false
    })


    // The shared view model's check runs first with the argument 18; only when it returns false is
    // the selecting flag set and the gallery opened.
    val chooseImageFromGallery: () -> Unit = {
        val open = sharedViewModel.checkOppoMediaPrivacyDialog(18)
        if (!open) {
            isSelectingImage = true
            chooseImageFromGalleryLauncher.launch()
        }
    }

    // Held as a state object so MagicRabbitSuggestion can close the panel by writing to it.
    val showMagicRabbitSuggestionState = remember { mutableStateOf(false) }
    var showMagicRabbitSuggestion by showMagicRabbitSuggestionState

    // True once the guard has let the current mention stand, so the guard is not asked again on
    // every keystroke while the mention remains.
    var showedSuggestion by remember { mutableStateOf(false) }
    // Re-run on each text change, whether from typing, the suggestion panel or the guard's
    // removal.
    LaunchedEffect(textFieldValue.text) {
        val input = textFieldValue.text
        // The suggestion panel is offered only for replies to the post, never for replies to a
        // comment, and only while the prefix check accepts the input.
        showMagicRabbitSuggestion =
            viewModel.replyToPostObj != null &&
                    XmaxStringUtils.isValidMagicRabbitPrefix(input, context)

        // The first time the mention appears, the guard decides. If it blocks, every copy of the
        // pattern is removed and the caret moves to where the first one began. For example, origin
        // "ab" + pattern + "cd" becomes "abcd" with the caret at 2. If it passes, showedSuggestion
        // is set.
        if (textFieldValue.text.contains(magicRabbitPattern) && showedSuggestion.not()) {
            sharedViewModel.guardMagicPublish(
                blocked = {
                    textFieldValue = run {
                        val origin = textFieldValue.text
                        val text = origin.replace(magicRabbitPattern, "")
                        val index = origin.indexOf(magicRabbitPattern)
                        // The else branch covers a blocked callback that finds no pattern in the
                        // current text; the old caret is then clamped to the new length.
                        val selection = if (index >= 0) index else {
                            textFieldValue.selection.start.coerceAtMost(text.length)
                        }
                        TextFieldValue(text, TextRange(selection))
                    }
                },
                next = { showedSuggestion = true }
            )
        }

        // A mention that was let through and is now gone from the text clears the flag and sends a
        // cancel report with the post, sender and message details; roomId is sent as -1.
        if (showedSuggestion && !textFieldValue.text.contains(magicRabbitPattern)) {
            showedSuggestion = false
            ReportCancelNpcComment(
                postInfo = viewModel.currentPost,
                magicInfo = MagicInfo(
                    roomId = -1,
                    currency = sharedViewModel.currency.toInt(),
                    title = viewModel.currentPost?.title ?: "",
                    comment = viewModel.newMessage ?: "",
                    senderId = sharedViewModel.me?.userId ?: "",
                    senderUsername = sharedViewModel.me?.userName ?: "",
                    hasImage = viewModel.commentImageUri != null,
                    refNums = viewModel.currentPost?.refNums ?: 0,
                    detailKind = viewModel.currentPost?.detailKind ?: "",
                    isVideo = viewModel.currentPost?.isVideo()
                )
            )
        }
    }

    // Once the picker is closed and an image is attached, focus and the keyboard come back after
    // 100 ms. This also runs on first show when an image is already set. A failed focus request is
    // ignored.
    LaunchedEffect(isSelectingImage) {
        if (isSelectingImage) {
            return@LaunchedEffect
        }
        if (viewModel.commentImageUri != null) {
            delay(100)
            try {
                requester.requestFocus()
            } catch (e: Exception) {}
            keyboardController?.show()
        }
    }

    // Turns useMagicRabbit on when this literal mention appears in a post reply; nothing here
    // turns it off, since the reset happens in onDispose.
    LaunchedEffect(textFieldValue.text, viewModel.replyToPostObj) {
        if (textFieldValue.text.contains("@魔法兔") && viewModel.replyToPostObj != null) {
            viewModel.useMagicRabbit = true
        }
    }

    // Resets the reply target, message, image and flag when the composer leaves composition, and
    // marks hasBeenViewed.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.commentImageUri = null
            viewModel.newMessage = ""
            viewModel.replyToCommentObj = null
            viewModel.useMagicRabbit = false
            viewModel.replyToPostObj = null
            viewModel.hasBeenViewed = true
        }
    }

    // Highlights every occurrence of the magic rabbit mention that is not preceded by a space
    fun createHighlightedText(magicRabbitPattern: String, replyInput: String): AnnotatedString {
        // Rebuilds the text piece by piece and keeps every character, so the output has the same
        // length as the input. That is what lets the transformation use the identity offset
        // mapping. For example, pattern + " x " + pattern: the first copy starts at 0 and is
        // coloured, while the second follows a space and stays plain.
        return buildAnnotatedString {
            var lastIndex = 0

            while (true) {
                // Searching from the end of the last match means overlapping copies of the pattern
                // are never matched twice.
                val start = replyInput.indexOf(magicRabbitPattern, lastIndex)
                if (start == -1) {
                    break
                }

                // Only treat as command if it's at string start or not preceded by a space
                val isCommand = start == 0 || replyInput[start - 1] != ' '

                if (start > lastIndex) {
                    append(replyInput.substring(lastIndex, start))
                }

                if (isCommand) {
                    // Style the command
                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFF6C3EBA), // Command color
                        ),
                    ) {
                        append(magicRabbitPattern)
                    }
                } else {
                    // Regular text with @ symbol
                    append(magicRabbitPattern)
                }

                // Moves past the whole pattern, so the next search starts after this copy.
                lastIndex = start + magicRabbitPattern.length
            }

            // Add remaining text
            if (lastIndex < replyInput.length) {
                // Appends any text after the last match, or the whole input when there is no
                // match.
                append(replyInput.substring(lastIndex))
            }
        }
    }

    // Main content wrapper
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Dimmed overlay that captures clicks outside the input panel.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable {
                    // A tap outside the panel first closes an open suggestion list; only a tap
                    // with the list closed clears the comment state, which hides this composer.
                    if (showMagicRabbitSuggestion) {
                        showMagicRabbitSuggestion = false
                    } else {
                        viewModel.clearCommentState()
                    }
                },
        ) {
        }

        // Foreground content anchored to bottom center:
        // contains the suggestion list and the reply-composer UI.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter),
        ) {
            // Rounds the top corners only while the suggestion panel sits above the field.
            val clipModifier = if (showMagicRabbitSuggestion) {
                Modifier.clip(
                    shape = RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                    ),
                )
            } else {
                Modifier
            }

            // A clickable with no indication, so taps inside the panel are consumed without a
            // ripple and never reach the overlay behind it.
            val interactionSource = remember { MutableInteractionSource() }

            // Main input section aligned at bottom center
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(clipModifier)
                    .background(Color.White)
                    .imePadding()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(vertical = 12.dp)
                    .wrapContentHeight()
                    // Intercept clicks inside this panel so they don't trigger
                    // the overlay's clickable.
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = { /* Consume click */},
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The suggestion panel gets the current field value and the visibility state, so
                // it can read the input and close itself.
                AnimatedVisibility(
                    visible = showMagicRabbitSuggestion,
                ) {
                    // Show magic rabbit suggestion
                    MagicRabbitSuggestion(
                        viewModel = viewModel,
                        sharedViewModel = sharedViewModel,
                        magicRabbitPattern = magicRabbitPattern,
                        textFieldValue = textFieldValue,
                        showMagicRabbitSuggestion = showMagicRabbitSuggestionState,

                    )
                }

                // Stable transformation that highlights the magic rabbit mention
                val highlightTransformation = remember {
                    // Remembered without keys so the field keeps the same transformation instance;
                    // it captures magicRabbitPattern, which is itself remembered once.
                    VisualTransformation { text ->
                        TransformedText(
                            text = createHighlightedText(magicRabbitPattern, text.text),
                            offsetMapping = OffsetMapping.Identity,
                        )
                    }
                }

                // Base comment input
                // BasicTextField with highlight transformation and padding
                BasicTextField(
                    value = textFieldValue,
                    onValueChange = { newValue ->
                        if (isInputLocked.not() && newValue.text.length <= contentMaxLength) {
                            // Line breaks are removed after the length check, so pasted text with
                            // newlines is measured including them. Both the field and newMessage
                            // get the same sanitized text.
                            val sanitizedText = newValue.text.replace("\n", "")
                            textFieldValue = newValue.copy(text = sanitizedText)
                            viewModel.newMessage = sanitizedText
                        } else if (isInputLocked.not()) {
                            // Reached only for over-length edits while unlocked; the edit is
                            // dropped and the field keeps its old value. Edits while locked are
                            // dropped silently.
                            sharedViewModel.toast(
                                context.getString(
                                    R.string.comment_max_length,
                                    contentMaxLength,
                                ),
                            )
                        }
                    },
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .focusRequester(requester),
                    enabled = !isInputLocked,
                    textStyle = TextStyle(
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 21.sp,
                        textAlign = TextAlign.Start,
                        platformStyle = PlatformTextStyle(
                            includeFontPadding = false, // This ensures consistent line height
                        ),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                            mode = LineHeightStyle.Mode.Fixed, // Fixed mode ensures exact heights
                        ),
                    ),
                    singleLine = false,
                    maxLines = 5,
                    visualTransformation = highlightTransformation, // Use the stable transformation
                    cursorBrush = SolidColor(Color.Black),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0xFFF3F3F3))
                                .padding(horizontal = 8.dp, vertical = 9.dp) // 8dp horizontal, 9dp vertical
                                .heightIn(min = 60.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The hint shows when the text is blank, including whitespace only. It
                            // reads "@name" plus the locale's colon when replying to a named
                            // comment author, or a generic prompt otherwise.
                            if (textFieldValue.text.isBlank()) {
                                val userNameToReply =
                                    viewModel.replyToCommentObj?.userInfo?.userName

                                val hint = if (userNameToReply.isNullOrEmpty().not()) {
                                    "@$userNameToReply${LocalColon.current}"
                                } else {
                                    stringResource(R.string.say_something)
                                }

                                Text(
                                    text = hint,
                                    color = textDefaultColor.copy(alpha = 0.6f),
                                    fontSize = 14.sp,
                                    fontFamily = sourceHanMedium,
                                    lineHeight = 21.sp,
                                )
                            }
                            // Drawn after the hint, so the caret and the typed text sit on top of
                            // it in the same padded box.
                            innerTextField()
                        }
                    },
                )

                // Add image attachment row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Left side - Image attachment
                    if (viewModel.commentImageUri != null) {
                        // Tapping either the thumbnail or the small badge on its corner removes
                        // the attachment; both are disabled while a send is running.
                        Box(
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(28.dp),
                        ) {
                            DucDucImage(
                                viewModel.commentImageUri,
                                "image",
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(enabled = !isInputLocked) {
                                        viewModel.commentImageUri = null
                                    }
                                    .fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )

                            // Delete button that sits on top of the image
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(
                                        x = 3.dp,
                                        y = -3.dp,
                                    )
                                    .clip(CircleShape)
                                    .background(textDefaultColor)
                                    .size(10.dp)
                                    .clickable(enabled = !isInputLocked) {
                                        viewModel.commentImageUri = null
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.close_svg),
                                    contentDescription = stringResource(R.string.delete),
                                    modifier = Modifier.size(10.dp),
                                    tint = Color.White,
                                )
                            }
                        }
                    } else {
                        // The picker icon shows only when no image is attached and is not disabled
                        // by the send lock.
                        Image(
                            painter = painterResource(R.drawable.import_image_svg),
                            contentDescription = "image",
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(28.dp)
                                .clickable(onClick = chooseImageFromGallery),
                        )
                    }

                    // Read at composition so the click handler sends to the target shown now.
                    val replyToCommentObj = viewModel.replyToCommentObj
                    val currentPostUid = viewModel.currentPost?.uid ?: ""

                    // Right side - Send button
                    val canSend = when {
                        // The message counts as empty when only the mention and spaces remain. For
                        // example, pattern + "  " gives false here, so sending still needs an
                        // attached image.
                        viewModel.newMessage.orEmpty()
                            .removePrefix(magicRabbitPattern)
                            .trim()
                            .isNotBlank() -> true

                        viewModel.commentImageUri != null -> true

                        else -> false
                    }

                    // Dimmed while locked; clickable only when unlocked and there is something to
                    // send, and turns green when there is content.
                    Box(
                        modifier = Modifier
                            .graphicsLayer(alpha = if (isInputLocked) 0.6f else 1f)
                            .clip(radiusAllShape)
                            .clickable(enabled = isInputLocked.not() && canSend) {
                                // Runs in the composition's scope, so leaving composition cancels
                                // the send; the finally block in sendReply still releases the
                                // lock.
                                scope.launch {
                                    sendReply(
                                        viewModel = viewModel,
                                        magicRabbitPattern = magicRabbitPattern,
                                        replyToCommentObj = replyToCommentObj,
                                        currentPostUid = currentPostUid,
                                        npcViewModel = npcViewModel,
                                        sharedViewModel = sharedViewModel,
                                        context = context,
                                        focusManager = focusManager,
                                        keyboardController = keyboardController,
                                        isInputLocked = isInputLockedState,
                                    )
                                }
                            }
                            .height(32.dp)
                            .background(if (canSend) Color(0xFF17C500) else Color.Transparent)
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Grey text on a clear background when there is nothing to send, white on
                        // green otherwise.
                        Text(
                            text = stringResource(R.string.send),
                            color = if (canSend.not()) Color.Black.copy(alpha = 0.6f) else Color.White,
                            fontSize = 12.sp,
                            fontFamily = sourceHanMedium,
                            lineHeight = 18.sp,
                        )
                    }
                }
            }
        }
    }
}

/** 输入区出现后稍等片刻再请求焦点（焦点节点需先挂上） */
private suspend fun focusInputLater(requester: FocusRequester) {
    // Gives the focus node time to attach after the area appears before focus is requested.
    delay(300)
    try {
        requester.requestFocus()
    } catch (e: Exception) {
        // 节点尚未挂载时忽略
    }
}

/**
 * 发送回复：先上传附图，再提交评论。发送期间锁定输入；成功后收起键盘并清空回复状态。
 * 带 @魔法兔 时会消耗金币，发送后刷新余额。
 */
private suspend fun sendReply(
    viewModel: PostDetailViewModel,
    magicRabbitPattern: String,
    replyToCommentObj: CommentModel?,
    currentPostUid: String,
    npcViewModel: NpcViewModel,
    sharedViewModel: SharedViewModel,
    context: Context,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isInputLocked: MutableState<Boolean>,
) {
    // A second tap during a send, or a missing post id, returns before the lock is taken, so the
    // finally block does not run for these cases.
    if (isInputLocked.value || currentPostUid.isEmpty()) return
    // Disables the field, image removal and the send button for the whole send, including the
    // image upload.
    isInputLocked.value = true
    try {
        val text = viewModel.newMessage
        // Uploads the single picked image under the key "image0". A missing result shows a failure
        // toast and returns from sendReply itself; the finally block still unlocks.
        val elements = viewModel.commentImageUri?.let { uri ->
            val uploaded = sharedViewModel.uploadImages(mapOf("image0" to uri), context)["image0"]
            if (uploaded == null) {
                sharedViewModel.toast(R.string.send_failed)
                return
            }
            // The uploaded url is used both as the image url and as the content url.
            listOf(PostElement(type = "image", imageUrl = uploaded, contentUrl = uploaded))
        } ?: emptyList()
        // The comment is addressed to the replied comment when there is one, otherwise to the
        // post. The post id and the entry comment id are always attached as context.
        val request = PostObjectCreator.commitCommentRequestMaker(replyToCommentObj?.uid ?: currentPostUid)
            .text(text)
            .entryPostId(currentPostUid)
            .entryCommentId(viewModel.replyEntryCommentObj?.uid)
            .listElement(elements)
            .create()
        // The result is read from commitCommentStatus right after this call returns, so the
        // outcome depends on the status being set by then.
        viewModel.commitComment(request, replyToCommentObj != null, viewModel.replyType)
        // The status is reset to None on both branches, so a later send starts from a clean state.
        if (viewModel.commitCommentStatus == CommitCommentStatus.Success) {
            viewModel.commitCommentStatus = CommitCommentStatus.None
            sharedViewModel.toast(R.string.send_success)
            // Clears the cached draft under the same id used as the request target.
            PageCacheManager.PostDetail.removeInputText(replyToCommentObj?.uid ?: currentPostUid)
            focusManager.clearFocus()
            keyboardController?.hide()
            // When the sent text holds the mention, the NPC list and the currency balance are
            // reloaded.
            if (text.contains(magicRabbitPattern)) {
                npcViewModel.loadNpcList()
                sharedViewModel.updateCurrency()
            }
            // Clearing the comment state drops the reply targets, which hides this composer and
            // triggers its dispose reset.
            viewModel.clearCommentState()
        } else {
            viewModel.commitCommentStatus = CommitCommentStatus.None
            sharedViewModel.toast(R.string.send_failed)
        }
    } finally {
        // Unlocks on every path after the lock is taken: success, send failure, upload failure,
        // exception or cancellation.
        isInputLocked.value = false
    }
}
