/*
 * Shows the outcome of a generation task in a full-width modal dialog, picking a success card or a
 * failure card from the task result held by GenerateTaskViewModel. GeneratedDialog queues the
 * matching global dialog when a result arrives, draws nothing until a result exists and
 * DialogViewModel has the success or failure flag set, then marks the task as checked and reports
 * a show-popup event with the result kind, stage id and user. The success card sizes the generated
 * image from the screen and the keyboard height, shows the title, reference images and prompt, and
 * lets the user edit a caption and publish through the view model. The failure card shows the same
 * references with a notice and an OK button. Both cards draw their reference strip through
 * ReferencesContainer and their prompt line through PromptText.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.track.PopupPayload
import com.synelor.ducduc.track.ReportShowPopup
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.network.model.previewVideos
import com.synelor.ducduc.network.model.ratio
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.PureVideoImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.tutorial.getRect
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.launch
import unnamed.ImagePreviewHelper
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import com.synelor.ducduc.network.response.GenerateTaskStatus
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.synelor.ducduc.ui.rememberCurrentLanguageState
import com.synelor.ducduc.ui.theme.NPCAtColor
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.navigation.NavController
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import androidx.compose.foundation.lazy.LazyListScope

/**
 * Maximum caption length in characters; edits that would go past it are dropped, and the same
 * number is formatted into the toast shown instead.
 */
private const val contentMaxLength = 1000

private const val titleMaxLength = 20

/**
 * 显示生成结果
 */
@Composable
fun GeneratedDialog(
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // Placed above the early return so it runs even while neither dialog flag is set; keyed on the
    // result object, it queues the success dialog when success is true and the failure dialog
    // otherwise, including when success is null.
    LaunchedEffect(model.generatedTaskResult) {
        model.generatedTaskResult?.let {
            if (it.success == true) {
                dialogViewModel.pushLast(DucDucGlobalDialog.GENERATED_SUCCESS_DIALOG)
            } else {
                dialogViewModel.pushLast(DucDucGlobalDialog.GENERATED_FAILED_DIALOG)
            }

        }
    }

    // Kotlin binds && tighter than ||, so this reads: no result, or both the failure and the
    // success flags are off. In that case nothing below is composed, including the effect that
    // marks the task as checked.
    if (model.generatedTaskResult == null || (!dialogViewModel.generatedFailedDialogVisible) && !dialogViewModel.generatedSuccessDialogVisible) {
        return
    }

    // The keyboard inset is converted from pixels to dp here and handed to the success card, which
    // pads and resizes itself by it.
    val density = LocalDensity.current
    val imeHeight = with(density) {
        WindowInsets.ime.getBottom(density).toDp()
    }

    // Runs once per result object while the dialog is shown; the uid is removed from the unchecked
    // list only when setGenerateTaskChecked returns true, so a failed mark leaves it there.
    LaunchedEffect(model.generatedTaskResult) {
        model.generatedTaskResult?.let {
            val result = model.setGenerateTaskChecked(it.uid)
            if (result) {
                model.unCheckedTasks.remove(it.uid)
            }
        }
    }

    // Back press, outside taps and onDismissRequest do nothing, so the card closes only through
    // its own close and OK controls calling onDismiss; usePlatformDefaultWidth is off so the card
    // can span the window less the 12dp side padding.
    Dialog(
        onDismissRequest = {

        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp), contentAlignment = Alignment.TopStart
        ) {
            model.generatedTaskResult?.let {
                // Keyed on Unit, so the show report fires once when this content enters
                // composition and not on each recomposition; kind is "success" only for success ==
                // true, and both false and null report "error".
                DisposableEffect(Unit) {
                    val startTime = System.currentTimeMillis()
                    ReportShowPopup(
                        PopupPayload(
                            kind = if (it.success == true) {
                                "success"
                            } else {
                                "error"
                            },
                            stageId = it.stageId,
                            userId = sharedViewModel.me?.userId,
                            userName = sharedViewModel.me?.userName
                        )
                    )
                    onDispose {

                    }
                }

                // Uses the same success == true test as the queueing effect, so a null success
                // shows the failure card.
                if (it.success == true) {
                    GeneratedSuccessContent(
                        imeHeight = imeHeight,
                        onClose = onDismiss,
                    )
                } else {
                    GeneratedFailedContent(
                        onDismiss = onDismiss,
                    )
                }
            }
        }
    }

}

@Composable
fun PublishDialog(
    dialogViewModel: DialogViewModel = hiltViewModel()
) {

}

/**
 * Success content of the generated dialog: the generated image or video, the title,
 * the reference images, the prompt and the publish controls.
 */
@Composable
private fun GeneratedSuccessContent(
    imeHeight: Dp,
    onClose: () -> Unit,
    taskModel: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val navController = LocalNavController.current
    val generatedTaskResult = taskModel.generatedTaskResult
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The whole card is drawn only while a result is present; with none, this composable draws
    // nothing.
    if (generatedTaskResult != null) {
        val density = LocalDensity.current
        val configuration = LocalConfiguration.current
        // Screen size comes from the configuration already in dp, so it feeds the sizing below
        // without density conversion.
        val screenHeightDp = configuration.screenHeightDp
        val screenWidthDp = configuration.screenWidthDp
        val navigationBarHeight = LocalNavigationBarHeight.current
        val statusBarHeight = LocalStatusBarHeight.current
        val focusManager = LocalFocusManager.current
        var isHidingKeyboard by remember { mutableStateOf(false) }
        // previousImeHeight starts at Int.MIN_VALUE dp, so the first IME reading is never taken
        // for the keyboard hiding.
        var previousImeHeight by remember { mutableStateOf(Int.MIN_VALUE.dp) }
        var isKeyboardVisible by remember { mutableStateOf(false) }
        var isFocused by remember { mutableStateOf(false) }
        val update = generatedTaskResult.update
        // A missing update or ratio falls back to a square 1:1 image.
        val ratio = update?.ratio ?: 1f
        // Measured heights of the title block and the reference/prompt block, in pixels from
        // onPlaced; while the keyboard counts as visible those blocks are not composed, so these
        // keep their last measured values.
        var titlePartHeight by remember { mutableFloatStateOf(0f) }
        var referenceHeight by remember { mutableFloatStateOf(0f) }
        // Vertical room for the card: screen height minus both system bars and a 12dp margin, e.g.
        // 800 − 48 − 24 − 12 = 716dp.
        var maxHeight = screenHeightDp.dp - navigationBarHeight - statusBarHeight - 12.dp
        // first: image height with the keyboard hidden, second: with the keyboard shown
        val imageHeights by remember(imeHeight) {
            // Rebuilt whenever imeHeight changes and re-derived when either measured height
            // changes. fullHeight is the height that fills the card width (screen width less 48dp)
            // at the update's ratio, then capped by the room left after the text blocks. Example:
            // width 360dp and ratio 0.75 give 416dp; with maxHeight 716dp, text blocks of 200dp
            // and a 300dp keyboard, first is min(416, 516) = 416dp and second is min(416, 216) =
            // 216dp.
            derivedStateOf {
                val contentHeight = with(density) { (titlePartHeight + referenceHeight).toDp() }
                val fullHeight = (screenWidthDp.dp - 48.dp) / ratio
                val expandedHeight = minOf(fullHeight, maxHeight - contentHeight)
                val collapsedHeight = minOf(fullHeight, maxHeight - imeHeight - contentHeight)
                Pair(expandedHeight, collapsedHeight)
            }
        }
        // Taken at first composition and passed to publish; remember keeps it fixed across
        // recompositions.
        var startTime by remember { mutableStateOf(System.currentTimeMillis()) }

        // Tracks whether the keyboard is being shown or hidden from the IME height changes
        LaunchedEffect(imeHeight) {
            val contentHeight = with(density) { (titlePartHeight + referenceHeight).toDp() }
            // A shrinking IME height means the keyboard is hiding, and it counts as visible until
            // the height reaches 0. A growing or equal height counts as showing, and visibility
            // turns on only once the height reaches the combined text block height; e.g. with
            // 200dp of text blocks, a keyboard animating 100 → 250dp flips at 250dp. This branch
            // never turns visibility off.
            if (previousImeHeight > imeHeight) {
                isHidingKeyboard = true
                isKeyboardVisible = imeHeight > 0.dp
            } else {
                isHidingKeyboard = false
                if (imeHeight >= contentHeight) {
                    isKeyboardVisible = true
                }
            }
            // Stored last so the next run compares against this reading.
            previousImeHeight = imeHeight
        }
        DisposableEffect(Unit) {
            onDispose { }
        }

        val title = generatedTaskResult.title
        val isPlayground = generatedTaskResult.playground != null
        val hasPrompt = generatedTaskResult.content?.userPrompt != null
        // Content images are checked first; playground images count only when the content has
        // none.
        var hasImages = generatedTaskResult.content?.parentImage != null ||
                !generatedTaskResult.content?.userReferenceImages.isNullOrEmpty() ||
                !generatedTaskResult.content?.systemReferenceImages.isNullOrEmpty()
        if (!hasImages && isPlayground) {
            hasImages = generatedTaskResult.playground?.userImage != null ||
                    generatedTaskResult.playground?.scriptImage != null ||
                    generatedTaskResult.playground?.participantImage != null
        }
        // Background by content: prompt and images, prompt only, otherwise the image-only
        // background, which also covers a result with neither.
        val background = if (hasPrompt && hasImages) {
            R.drawable.generated_image_text_bg
        } else if (hasPrompt) {
            R.drawable.generated_bg_text
        } else {
            R.drawable.generated_bg_image
        }

        // Padding by imeHeight lifts the card above the keyboard; a tap on any empty part of the
        // card clears focus from the caption field.
        Box(
            modifier = Modifier
                .padding(bottom = imeHeight)
                .padding(bottom = 12.dp)
                .clip(RoundedCornerShape(36.dp))
                .noEffectClickable {
                    focusManager.clearFocus()
                }
        ) {
            // Switches to the collapsed background while the keyboard counts as visible, since the
            // title and reference blocks are then removed.
            Image(
                painter = painterResource(
                    if (isKeyboardVisible) R.drawable.generated_bg_collapsed else background
                ),
                contentDescription = "background",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Icon(
                painter = painterResource(R.drawable.close_svg),
                contentDescription = context.getString(R.string.close),
                modifier = Modifier
                    .padding(24.dp)
                    .align(Alignment.TopEnd)
                    .noEffectClickable {
                        onClose()
                    }
                    .size(24.dp),
                tint = Color(0xFF3F3C44)
            )
            // Animates between the two computed heights; dampingRatio 1 is critically damped, so
            // the height settles without overshoot.
            val imageHeight by animateDpAsState(
                targetValue = if (isKeyboardVisible) imageHeights.second else imageHeights.first,
                animationSpec = spring(dampingRatio = 1f, stiffness = 200f),
                label = "image_height_animation"
            )
            // While the keyboard is visible the image moves 48dp up into the space freed by the
            // hidden title.
            val imageOffset by animateDpAsState(
                targetValue = if (isKeyboardVisible) (-48).dp else 0.dp,
                animationSpec = spring(dampingRatio = 1f, stiffness = 200f),
                label = "image_offset_animation"
            )
            // The image is shown only when there is a video cover or a cover; with neither, both
            // the image and the space reserved for it in the column below are left out.
            val videoCover = generatedTaskResult.update?.videoCover ?: generatedTaskResult.update?.cover
            if (videoCover != null) {
                // Laid over the column rather than inside it: the column only reserves blank
                // space, while this image is pinned 72dp from the top of the card and gets its
                // width from the animated height through the aspect ratio.
                PureVideoImage(
                    videoCover,
                    generatedTaskResult.update?.cover,
                    Modifier
                        .padding(top = 72.dp)
                        .align(Alignment.TopCenter)
                        .offset(y = imageOffset)
                        .height(imageHeight)
                        .aspectRatio(ratio)
                        .clip(RoundedCornerShape(16.dp))
                        .noEffectClickable {
                            // Uses a blank check where videoCover above used only a null check, so
                            // an empty or blank videoCover previews the cover instead.
                            val cover = if (!generatedTaskResult.update?.videoCover.isNullOrBlank()) {
                                generatedTaskResult.update?.videoCover
                            } else {
                                generatedTaskResult.update?.cover
                            }
                            // Opens the full preview with the prefixed cover URL, the ratio, the
                            // update itself and its preview videos.
                            ImagePreviewHelper.showPreview(
                                navController,
                                sharedViewModel.me?.userName ?: "",
                                urlPrefix + cover,
                                1,
                                generatedTaskResult.update?.ratio,
                                generatedTaskResult.update,
                                generatedTaskResult.update?.previewVideos
                            )
                        },
                    ContentScale.Crop
                )
            }
            // Text part of the card, padded 24dp; its title and reference blocks are removed while
            // the keyboard is visible so the caption field can use their room.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (!isKeyboardVisible) {
                    // onPlaced records this block's height for the image sizing above, and can
                    // only update it while the block is composed.
                    Column(
                        modifier = Modifier.onPlaced {
                            val rect = getRect(it)
                            titlePartHeight = rect.bottom - rect.top
                        },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            Box(modifier = Modifier.align(Alignment.Center)) {
                                // Falls back to the all_done string when the result has no title.
                                StrokeText(
                                    text = title ?: stringResource(R.string.all_done),
                                    color = Color.White,
                                    strokeColor = Color(0xFF282828),
                                    fontSize = 32.sp,
                                    fontFamily = yuanMo,
                                    fontStyle = FontStyle.Italic,
                                    maxLines = 1,
                                    textOverflow = TextOverflow.Ellipsis,
                                    strokeWidth = 6f
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
                if (videoCover != null) {
                    // Reserves room for the overlaid image: the 9999dp child pushes this box up to
                    // its heightIn cap, the keyboard-hidden image height, while weight with fill =
                    // false lets it shrink to whatever height the column has left.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = false)
                            .heightIn(max = imageHeights.first)
                            .clip(RoundedCornerShape(16.dp)),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        Box(modifier = Modifier.height(9999.dp)) {
                        }
                    }
                }
                if (!isKeyboardVisible) {
                    Column(
                        modifier = Modifier.onPlaced {
                            val rect = getRect(it)
                            referenceHeight = rect.bottom - rect.top
                        }
                    ) {
                        if (hasImages) {
                            // In a playground the user references are replaced by the user and
                            // participant images; listOfNotNull drops missing ones and ifEmpty
                            // turns an empty list into null.
                            var userReferenceImages = generatedTaskResult.content?.userReferenceImages
                            if (isPlayground) {
                                userReferenceImages = listOfNotNull(
                                    generatedTaskResult.playground?.userImage,
                                    generatedTaskResult.playground?.participantImage
                                ).ifEmpty { null }
                            }
                            Spacer(modifier = Modifier.height(12.dp))
                            // The tilted lead image is the script image in a playground and the
                            // parent image otherwise.
                            val scriptImage = if (isPlayground) {
                                generatedTaskResult.playground?.scriptImage
                            } else {
                                generatedTaskResult.content?.parentImage
                            }
                            // Status 0 selects the success strip and arrow artwork.
                            ReferencesContainer(
                                isPlayground,
                                navController,
                                0,
                                sharedViewModel,
                                scriptImage,
                                generatedTaskResult.content?.systemReferenceImages,
                                userReferenceImages,
                                null
                            )
                        }
                        val userPrompt = generatedTaskResult.content?.userPrompt
                        // A null or blank prompt shows nothing, and then no trailing spacer is
                        // added either.
                        if (userPrompt != null) {
                            if (!userPrompt.isBlank()) {
                                PromptText(userPrompt)
                                Spacer(modifier = Modifier.height(6.dp))
                            }
                        }
                    }
                }
                // Caption editor and publish button; these stay composed whether or not the
                // keyboard is visible.
                Column {
                    // The caption lives in the view model, so it survives recomposition and is the
                    // text publish receives; null is shown as empty.
                    val content = taskModel.content ?: ""
                    val publishing = taskModel.isPublishing
                    // The field grows from 64dp to 180dp while the keyboard is visible, using the
                    // room the hidden blocks gave up.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (isKeyboardVisible) Modifier.height(180.dp) else Modifier.height(64.dp)
                            )
                    ) {
                        // Formatted once with the limit and reused for every rejected edit.
                        val lengthLimitMessage = remember {
                            context.getString(R.string.magic_publish_text_length_limit, contentMaxLength)
                        }
                        BasicTextField(
                            value = content,
                            onValueChange = {
                                if (!publishing && it.length <= contentMaxLength) {
                                    // Accepted edits collapse any run of three or more newlines
                                    // into one blank line, e.g. "a\n\n\n\nb" becomes "a\n\nb". The
                                    // length test runs on the raw text before this, so an edit
                                    // over 1000 characters is rejected even if collapsing would
                                    // bring it under.
                                    taskModel.content = it.replace(Regex("\n{3,}"), "\n\n")
                                } else if (!publishing) {
                                    // Over-limit edits are dropped with a toast; edits made while
                                    // publishing are dropped without one.
                                    sharedViewModel.toast(lengthLimitMessage)
                                }
                            },
                            modifier = Modifier
                                .fillMaxSize()
                                .onFocusChanged {
                                    isFocused = it.isFocused
                                },
                            enabled = !publishing,
                            textStyle = TextStyle(
                                color = textDefaultColor,
                                fontSize = 14.sp,
                                fontFamily = sourceHanRegular,
                                textAlign = TextAlign.Start,
                                lineHeight = 18.sp,
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Center,
                                    trim = LineHeightStyle.Trim.None,
                                    mode = LineHeightStyle.Mode.Fixed
                                )
                            ),
                            decorationBox = { innerTextField ->
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color(0xFFF3F3F4), RoundedCornerShape(12.dp))
                                        .padding(8.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // The placeholder is drawn under the inner field only while
                                    // the caption is blank, which includes whitespace-only text.
                                    if (content.isBlank()) {
                                        Text(
                                            text = stringResource(R.string.say_something_more),
                                            color = textDefaultColor.copy(alpha = 0.6f),
                                            fontSize = 14.sp,
                                            fontFamily = sourceHanMedium,
                                            lineHeight = 18.sp
                                        )
                                    }
                                    innerTextField()
                                }
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Toast texts are resolved once from the context so the coroutine below
                        // can use them without composable calls.
                        val successMessage = remember { context.getString(R.string.modify_text_success) }
                        val failedMessage = remember { context.getString(R.string.modify_text_failed) }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .clip(radiusAllShape)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(Color(0xFFD7F47E), Color(0xFF77EB63))
                                    )
                                )
                                .graphicsLayer(alpha = if (taskModel.isPublishing) 0.6f else 1f)
                                .noEffectClickable(enabled = !taskModel.isPublishing) {
                                    // Publishes in the composition's coroutine scope, passing the
                                    // result, the current caption and the start time; clicks are
                                    // disabled and the button faded to 0.6 alpha while publishing.
                                    scope.launch {
                                        val succeeded = taskModel.publish(generatedTaskResult, content, startTime)
                                        // The edit toast appears only when a caption was entered,
                                        // reporting success or failure; a blank caption publishes
                                        // without a toast.
                                        if (content.isNotBlank()) {
                                            sharedViewModel.toast(if (succeeded) successMessage else failedMessage)
                                        }
                                        // The card closes only on success, so a failed publish
                                        // leaves the caption in place for another try.
                                        if (succeeded) {
                                            onClose()
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                if (taskModel.isPublishing) {
                                    LoadingIndicator()
                                }
                                // Label: publishing while in progress, the edit-confirm text when
                                // a caption exists, otherwise OK.
                                Text(
                                    text = stringResource(
                                        if (taskModel.isPublishing) {
                                            R.string.publishing
                                        } else if (!content.isBlank()) {
                                            R.string.task_edit_confirm
                                        } else {
                                            R.string.ok
                                        }
                                    ),
                                    color = Color(0xFF1A1A1A),
                                    fontSize = 14.sp,
                                    fontFamily = WDCH
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// State readers and writers, the sizing calculation, and the effect and launch
// callbacks used by the generated success content.

private fun MutableState<Boolean>.readFlagOne(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.writeFlagOne(value: Boolean) {
    this.value = value
}

private fun MutableState<Dp>.readSizeDp(): Float {
    return this.value.value
}

private fun MutableState<Dp>.writeSizeDp(value: Float) {
    this.value = value.dp
}

private fun MutableState<Boolean>.readFlagTwo(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.writeFlagTwo(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlagThree(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.writeFlagThree(value: Boolean) {
    this.value = value
}

private fun MutableFloatState.readFloatStateA(): Float {
    return this.floatValue
}

private fun MutableFloatState.readFloatStateB(): Float {
    return this.floatValue
}

// Heights of the image area and the text area: each is a share of the screen width
// divided by the aspect ratio, capped by the vertical space left on screen.
private fun Density.computeSizePair(
    screenHeight: Dp,
    screenWidth: Int,
    aspectRatio: Float,
    reservedHeight: Dp,
    textFieldHeight: MutableFloatState,
    statusCardHeight: MutableFloatState,
): Pair<Dp, Dp> {
    val measuredHeight = textFieldHeight.readFloatStateA() + statusCardHeight.readFloatStateB()
    val availableImageHeight = screenHeight.toPx() * 0.8 - measuredHeight - 120.dp.toPx()
    val maxImageHeight = availableImageHeight - 48.dp.toPx()
    val finalWidth = minOf(maxImageHeight.toFloat(), screenWidth.dp.toPx() * 0.6020408f / aspectRatio).toDp()
    val maxTextHeight = screenHeight.toPx() - reservedHeight.toPx() - 260.dp.toPx() - 48.dp.toPx()
    val finalHeight = minOf(screenWidth.dp.toPx() * 0.39285713f / aspectRatio, maxTextHeight).toDp()
    return finalWidth to finalHeight
}

internal fun MutableState<Long>.readDurationState(): Long {
    return this.value
}

private fun DisposableEffectScope.effectForStatus(
    model: GenerateTaskViewModel,
    status: GenerateTaskStatus,
): DisposableEffectResult {
    model.content = status.content?.text ?: ""
    return onDispose {
        model.content = ""
    }
}

private fun CoroutineScope.launchGeneratedSuccess(
    generateTaskId: String,
    generatedViewModel: GenerateTaskViewModel,
    task: GenerateTaskStatus,
    viewModel: SharedViewModel,
    imageFilePath: String,
    onPublishSuccess: () -> Unit,
    expression: String,
    isPublishing: MutableState<Boolean>,
) {
    this.launch {

    }
}

@Composable
fun GeneratedFailedContent(
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    sharedModel: SharedViewModel = hiltViewModel()
) {
    val controller = LocalNavController.current
    // Returns with nothing drawn when there is no result.
    val generationTask = model.generatedTaskResult ?: return

    val playground = generationTask.playground
    val isPlayground = playground != null

    val content = generationTask.content
    // Counts content images and, only in a playground, the user, script and participant images.
    val hasImage = content?.parentImage != null ||
            !content?.userReferenceImages.isNullOrEmpty() ||
            !content?.systemReferenceImages.isNullOrEmpty() ||
            (isPlayground &&
                    (playground?.userImage != null || playground?.scriptImage != null || playground?.participantImage != null))
    // Every playground counts as having text, because a playground failure always shows the
    // privacy notice below.
    val hasText = content?.userPrompt != null || isPlayground

    // Failure background: text and images, text only, otherwise the image-only background.
    val bgRes = when {
        hasText && hasImage -> R.drawable.generated_bg_failed_image_text
        hasText -> R.drawable.generated_bg_failed_text
        else -> R.drawable.generated_bg_failed_image
    }

    Box(modifier = Modifier.clip(RoundedCornerShape(36.dp))) {
        Image(
            painter = painterResource(bgRes),
            contentDescription = "background",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            /// top bar
            Box(modifier = Modifier.fillMaxWidth()) {

                Box(modifier = Modifier.align(Alignment.Center)) {
                    StrokeText(
                        text = stringResource(id = R.string.something_went_wrong),
                        color = Color.White,
                        strokeColor = Color(0xFF282828),
                        fontSize = 32.sp,
                        fontFamily = yuanMo,
                        fontStyle = FontStyle.Italic,
                        maxLines = 1,
                        textOverflow = TextOverflow.Ellipsis,
                        strokeWidth = 6f
                    )
                }
                // Close icon without ripple; it calls onDismiss just like the OK button.
                Icon(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismiss
                        )
                        .size(24.dp),
                    painter = painterResource(id = R.drawable.close_svg),
                    contentDescription = stringResource(id = R.string.close),
                    tint = Color(0xFF3F3C44)
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Image(
                modifier = Modifier.width(115.dp),
                painter = painterResource(R.drawable.generated_failed_hero),
                contentDescription = null,
                contentScale = ContentScale.Fit
            )

            if (hasImage) {
                // Same reference mapping as the success card: user and participant images replace
                // user references in a playground, and an empty list becomes null.
                val userReferenceImages = if (isPlayground) {
                    val user = playground?.userImage
                    val other = playground?.participantImage

                    listOfNotNull(user, other).ifEmpty { null }
                } else content?.userReferenceImages

                Spacer(modifier = Modifier.height(18.dp))
                // Status 1 selects the failure strip and arrow artwork.
                ReferencesContainer(
                    isPlayground,
                    controller,
                    1,
                    sharedModel,
                    if (isPlayground) playground?.scriptImage else content?.parentImage,
                    content?.systemReferenceImages,
                    userReferenceImages,
                    null
                )

            }

            // A playground failure shows a privacy notice instead of the prompt; the spacer is 6dp
            // after the reference strip or 24dp when only the hero image sits above.
            if (isPlayground) {
                Spacer(modifier = Modifier.height(if (hasImage) 6.dp else 24.dp))
                Text(
                    text = stringResource(id = R.string.upload_content_may_involve_privacy_or_sensitive_info),
                    color = Color.Black.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular
                )
            } else {
                val userPrompt = content?.userPrompt
                if (!userPrompt.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(if (hasImage) 6.dp else 24.dp))
                    PromptText(userPrompt)
                }
            }

            // Grey button in a playground, red gradient otherwise; both dismiss through onDismiss.
            val bgModifier = if (isPlayground) {
                Modifier.background(Color(0xFFEBEBEB))
            } else {
                Modifier.background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xFFF97A7B),
                            Color(0xFFDC1516)
                        )
                    )
                )
            }
            Box(
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(radiusAllShape)
                    .then(bgModifier)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(id = R.string.ok),
                    color = Color(0xFF1A1A1A),
                    fontSize = 14.sp,
                    fontFamily = WDCH
                )
            }
        }
    }
}

// Single-line prompt: a highlighted "@handle" followed by the prompt text,
// separated by a full-width colon for Chinese and ": " otherwise.
@Composable
private fun PromptText(text: String, at: String = stringResource(R.string.magic_bun)) {
    // Only the first component of the language state is used; exactly "zh" picks the full-width
    // colon.
    val (lang) = rememberCurrentLanguageState()
    val annotatedString = buildAnnotatedString {
        withStyle(SpanStyle(color = NPCAtColor, fontSize = 10.sp, fontFamily = sourceHanRegular)) {
            append("@" + at)
        }
        withStyle(SpanStyle(color = textDefaultColor, fontSize = 10.sp, fontFamily = sourceHanRegular)) {
            append(if (lang == "zh") "\uff1a$text" else ": $text")
        }
    }
    // Both spans use 10sp, so the handle differs from the text only by colour; the line is faded
    // to 0.6 alpha and cut to one line with an ellipsis.
    Text(
        annotatedString,
        textAlign = TextAlign.Center,
        lineHeight=14.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier
            .graphicsLayer(alpha = 0.6f)
            .onPlaced { layoutCoordinates ->
            })
}

@Composable
private fun ReferencesContainer(
    isPlayground: Boolean = false,
    controller: NavController,
    status: Int = 0,
    model: SharedViewModel = hiltViewModel(),
    imageUrl: String? = null,
    references: List<String>? = null,
    tags: List<String>? = null,
    label: String? = null,
) {
    // Strip with 12dp above and below, a 44dp background pinned to the bottom and the images
    // standing on it.
    Box(modifier = Modifier
        .wrapContentSize()
        .padding(top = 12.dp, bottom = 12.dp)
        ) {
        // matchParentSize makes this layer take the outer box's size without affecting it, so the
        // strip artwork stretches under the images.
        Box(modifier = Modifier
            .matchParentSize()
            .align(Alignment.BottomCenter),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Status 0 uses the success strip; any other value uses the failure strip, the same
            // test that picks the arrow below.
            Image(
                painter = painterResource(
                    if (status == 0) R.drawable.split_bg else R.drawable.split_failed_bg
                            ),
                contentDescription = "background",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                contentScale = ContentScale.FillBounds
            )
        }
        Row (modifier = Modifier.align(Alignment.BottomStart), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom){
            // The arrow is shifted left and up to overlap the strip's edge; offsets move only
            // where it is drawn, not the row's layout.
            Image(modifier = Modifier
                .size(45.dp)
                .offset(x = (-8).dp, y = (-22).dp),contentScale = ContentScale.FillWidth, painter = painterResource(if (status == 0) R.drawable.arrow else R.drawable.generated_failed_arrow), contentDescription = "arrow")
            // The -4dp offset pulls the images toward the arrow.
            Row (modifier = Modifier.offset(x =(-4).dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom){
                // A null imageUrl leaves out the tilted lead image and its badge, so the
                // thumbnails start right after the arrow.
                imageUrl?.also {
                    // Rotated 6° and raised 8dp; the 18dp end padding keeps the thumbnails clear
                    // of the rotated corners and the badge.
                    Box(modifier = Modifier.offset(y = (-8).dp).graphicsLayer(rotationZ = 6f).padding(end = 18.dp)){
                        DucDucImage(
                            url = urlPrefix + it, modifier = Modifier
                                .size(56.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop,
                            quality = 70
                        )
                        // Badge on the lower-right corner: the playground tag in a playground, the
                        // parent tag otherwise.
                        Image(modifier = Modifier.width(28.dp).align(Alignment.BottomEnd).offset(x = 3.dp, y = 3.dp), painter = painterResource(if(isPlayground) R.drawable.playground_tag else R.drawable.parent_tag), contentDescription = "reference image tag", contentScale = ContentScale.Fit)
                    }

                }
                // weight(1f) gives the scrolling thumbnails the width left after the arrow and the
                // lead image.
                LazyRow(modifier = Modifier.weight(1f)){
                    // The items are added by a plain helper that takes the LazyRow scope as an
                    // argument instead of as a receiver.
                    referencesContainerLazyRowContent(references,tags,model,controller,label,this)
                }
            }
        }
    }
}

/**
 * 参考图条里的缩略图：先系统参考图，再用户参考图，点开大图预览；有 label 时末尾加一段说明文字。
 */
private fun referencesContainerLazyRowContent(
    references: List<String>?,
    tags: List<String>?,
    model: SharedViewModel,
    controller: NavController,
    label: String?,
    scope: LazyListScope,
) {
    // A null list counts as empty; references come first and tags second, and callers fill these
    // with system and user reference images. Example: two references and one tag give three items,
    // indexed 0 to 2.
    val images = references.orEmpty() + tags.orEmpty()
    scope.items(images.size) { index ->
        val url = urlPrefix + images[index]
        // The prefixed URL is built once per item and used for both the thumbnail and the preview,
        // so the preview opens the same image.
        DucDucImage(
            url = url,
            modifier = Modifier
                .padding(end = 6.dp)
                .size(40.dp)
                .clip(RoundedCornerShape(8.dp))
                .noEffectClickable {
                    ImagePreviewHelper.showPreview(controller, model.me?.userName ?: "", url)
                },
            contentScale = ContentScale.Crop,
            quality = 70
        )
    }
    // The label is added only when non-null and non-empty, as a trailing item after the
    // thumbnails.
    if (!label.isNullOrEmpty()) {
        scope.item {
            Text(
                text = label,
                color = Color.Black.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
                modifier = Modifier.padding(bottom = 12.dp)
            )
        }
    }
}
