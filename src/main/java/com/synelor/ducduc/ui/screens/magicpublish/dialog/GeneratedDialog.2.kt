package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.network.model.previewVideos
import com.synelor.ducduc.network.model.ratio
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.PureVideoImage
import com.synelor.ducduc.ui.fonts.SourceHanMedium
import com.synelor.ducduc.ui.fonts.SourceHanRegular
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.fonts.YuanMo
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText
import com.synelor.ducduc.ui.theme.RadiusAllShape
import com.synelor.ducduc.ui.theme.TextDefaultColor
import com.synelor.ducduc.ui.tutorial.getRect
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.launch
import unnamed.ImagePreviewHelper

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
    // Nothing is drawn until a task result exists.
    if (generatedTaskResult != null) {
        val density = LocalDensity.current
        val configuration = LocalConfiguration.current
        val screenHeightDp = configuration.screenHeightDp
        val screenWidthDp = configuration.screenWidthDp
        val navigationBarHeight = LocalNavigationBarHeight.current
        val statusBarHeight = LocalStatusBarHeight.current
        val focusManager = LocalFocusManager.current
        var isHidingKeyboard by remember { mutableStateOf(false) }
        // Starting at Int.MIN_VALUE.dp means the first effect run can never read as a shrinking
        // keyboard, so it always takes the growing branch.
        var previousImeHeight by remember { mutableStateOf(Int.MIN_VALUE.dp) }
        var isKeyboardVisible by remember { mutableStateOf(false) }
        var isFocused by remember { mutableStateOf(false) }
        val update = generatedTaskResult.update
        // A missing update or ratio falls back to a square image.
        val ratio = update?.ratio ?: 1f
        var titlePartHeight by remember { mutableFloatStateOf(0f) }
        var referenceHeight by remember { mutableFloatStateOf(0f) }
        // This is the screen height minus both system bars and the card's 12dp bottom padding. An
        // 800dp screen with a 48dp navigation bar and a 24dp status bar gives 716dp.
        var maxHeight = screenHeightDp.dp - navigationBarHeight - statusBarHeight - 12.dp
        // first: image height with the keyboard hidden, second: with the keyboard shown
        val imageHeights by remember(imeHeight) {
            derivedStateOf {
                val contentHeight = with(density) { (titlePartHeight + referenceHeight).toDp() }
                // The image spans the width minus the 24dp padding on each side. Ratio is width
                // over height, so a 360dp screen with ratio 0.75 gives (360 - 48) / 0.75 = 416dp.
                val fullHeight = (screenWidthDp.dp - 48.dp) / ratio
                val expandedHeight = minOf(fullHeight, maxHeight - contentHeight)
                // The card is padded up by imeHeight, so the keyboard's height also comes out of
                // the space left for the image.
                val collapsedHeight = minOf(fullHeight, maxHeight - imeHeight - contentHeight)
                Pair(expandedHeight, collapsedHeight)
            }
        }
        var startTime by remember { mutableStateOf(System.currentTimeMillis()) }

        // Tracks whether the keyboard is being shown or hidden from the IME height changes
        LaunchedEffect(imeHeight) {
            val contentHeight = with(density) { (titlePartHeight + referenceHeight).toDp() }
            if (previousImeHeight > imeHeight) {
                isHidingKeyboard = true
                isKeyboardVisible = imeHeight > 0.dp
            } else {
                isHidingKeyboard = false
                if (imeHeight >= contentHeight) {
                    isKeyboardVisible = true
                }
            }
            previousImeHeight = imeHeight
        }
        DisposableEffect(Unit) {
            onDispose { }
        }

        val title = generatedTaskResult.title
        val isPlayground = generatedTaskResult.playground != null
        // hasPrompt tests only for null, so a blank prompt still selects a text background even
        // though PromptText is skipped below.
        val hasPrompt = generatedTaskResult.content?.userPrompt != null
        // Playground images are checked only when the content carries no images of its own.
        var hasImages = generatedTaskResult.content?.parentImage != null ||
                !generatedTaskResult.content?.userReferenceImages.isNullOrEmpty() ||
                !generatedTaskResult.content?.systemReferenceImages.isNullOrEmpty()
        if (!hasImages && isPlayground) {
            hasImages = generatedTaskResult.playground?.userImage != null ||
                    generatedTaskResult.playground?.scriptImage != null ||
                    generatedTaskResult.playground?.participantImage != null
        }
        // Both a prompt and images use the combined background. Images only, or neither, use the
        // image background.
        val background = if (hasPrompt && hasImages) {
            R.drawable.generated_image_text_bg
        } else if (hasPrompt) {
            R.drawable.generated_bg_text
        } else {
            R.drawable.generated_bg_image
        }

        // Padding by imeHeight lifts the card above the keyboard, and the extra 12dp is the gap
        // that maxHeight accounts for. Clipping comes after the padding so the rounded corners sit
        // on the card itself. Tapping the card clears focus, which hides the keyboard.
        Box(
            modifier = Modifier
                .padding(bottom = imeHeight)
                .padding(bottom = 12.dp)
                .clip(RoundedCornerShape(36.dp))
                .noEffectClickable {
                    focusManager.clearFocus()
                }
        ) {
            // While the keyboard is visible, the title and reference sections are removed, so a
            // shorter collapsed background is used.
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
            // A damping ratio of 1 settles without overshoot, so the image never grows past its
            // target height.
            val imageHeight by animateDpAsState(
                targetValue = if (isKeyboardVisible) imageHeights.second else imageHeights.first,
                animationSpec = spring(dampingRatio = 1f, stiffness = 200f),
                label = "image_height_animation"
            )
            // With the 72dp top padding, a -48dp offset puts the image 24dp from the top while
            // typing. That matches the Column's 24dp padding once the title section is gone.
            val imageOffset by animateDpAsState(
                targetValue = if (isKeyboardVisible) (-48).dp else 0.dp,
                animationSpec = spring(dampingRatio = 1f, stiffness = 200f),
                label = "image_offset_animation"
            )
            // A null videoCover falls back to cover. The preview below checks for blank instead of
            // null, so a blank but non-null videoCover is shown here while the preview opens
            // cover.
            val videoCover = generatedTaskResult.update?.videoCover ?: generatedTaskResult.update?.cover
            if (videoCover != null) {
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
                            val cover = if (!generatedTaskResult.update?.videoCover.isNullOrBlank()) {
                                generatedTaskResult.update?.videoCover
                            } else {
                                generatedTaskResult.update?.cover
                            }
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
                    ContentScale.Crop,
                    maxScale = 2f
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (!isKeyboardVisible) {
                    // onPlaced reports pixels, which are converted to dp where they are used. This
                    // section is not composed while the keyboard is visible, so titlePartHeight
                    // keeps its last expanded value. That lets the IME check compare against the
                    // height the keyboard would cover.
                    Column(
                        modifier = Modifier.onPlaced {
                            val rect = getRect(it)
                            titlePartHeight = rect.bottom - rect.top
                        },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            Box(modifier = Modifier.align(Alignment.Center)) {
                                StrokeText(
                                    text = title ?: stringResource(R.string.all_done),
                                    textColor = Color.White,
                                    strokeColor = Color(0xFF282828),
                                    fontSize = 32.sp,
                                    fontFamily = YuanMo,
                                    fontStyle = FontStyle.Italic,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    strokeWidth = 6f
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
                if (videoCover != null) {
                    // The image is drawn over this Column rather than inside it. This empty box
                    // reserves its slot. weight(fill = false) lets the box shrink when the other
                    // sections need room, and heightIn caps it at the expanded image height.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = false)
                            .heightIn(max = imageHeights.first)
                            .clip(RoundedCornerShape(16.dp)),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // The oversized child makes the box ask for as much height as possible,
                        // leaving the weight and heightIn limits to decide the final size.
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
                            var userReferenceImages = generatedTaskResult.content?.userReferenceImages
                            // For playground results, the user and participant images replace the
                            // content's user references. An empty list becomes null.
                            if (isPlayground) {
                                userReferenceImages = listOfNotNull(
                                    generatedTaskResult.playground?.userImage,
                                    generatedTaskResult.playground?.participantImage
                                ).ifEmpty { null }
                            }
                            Spacer(modifier = Modifier.height(12.dp))
                            // The single image slot shows the playground script image or,
                            // otherwise, the content's parent image.
                            val scriptImage = if (isPlayground) {
                                generatedTaskResult.playground?.scriptImage
                            } else {
                                generatedTaskResult.content?.parentImage
                            }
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
                        if (userPrompt != null) {
                            if (!userPrompt.isBlank()) {
                                PromptText(userPrompt)
                                Spacer(modifier = Modifier.height(6.dp))
                            }
                        }
                    }
                }
                Column {
                    val content = taskModel.content ?: ""
                    val publishing = taskModel.isPublishing
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (isKeyboardVisible) Modifier.height(180.dp) else Modifier.height(64.dp)
                            )
                    ) {
                        // Formatted once per composition lifetime with the same 1000 limit that
                        // onValueChange enforces.
                        val lengthLimitMessage = remember {
                            context.getString(R.string.magic_publish_text_length_limit, 1000)
                        }
                        BasicTextField(
                            value = content,
                            onValueChange = {
                                if (!publishing && it.length <= 1000) {
                                    taskModel.content = it.replace(Regex("\n{3,}"), "\n\n")
                                } else if (!publishing) {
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
                                color = TextDefaultColor,
                                fontSize = 14.sp,
                                fontFamily = SourceHanRegular,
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
                                    // The hint is drawn beneath innerTextField and only while the
                                    // content is blank.
                                    if (content.isBlank()) {
                                        Text(
                                            text = stringResource(R.string.say_something_more),
                                            color = TextDefaultColor.copy(alpha = 0.6f),
                                            fontSize = 14.sp,
                                            fontFamily = SourceHanMedium,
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
                        val successMessage = remember { context.getString(R.string.modify_text_success) }
                        val failedMessage = remember { context.getString(R.string.modify_text_failed) }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .clip(RadiusAllShape)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(Color(0xFFD7F47E), Color(0xFF77EB63))
                                    )
                                )
                                .graphicsLayer(alpha = if (taskModel.isPublishing) 0.6f else 1f)
                                .noEffectClickable(enabled = !taskModel.isPublishing) {
                                    // The coroutine belongs to this composition and is cancelled
                                    // if the dialog leaves it. content is the value captured when
                                    // the button was tapped.
                                    scope.launch {
                                        val succeeded = taskModel.publish(generatedTaskResult, content, startTime)
                                        // A result toast appears only when text was entered. The
                                        // dialog closes only on success, so a failed publish
                                        // leaves it open for a retry.
                                        if (content.isNotBlank()) {
                                            sharedViewModel.toast(if (succeeded) successMessage else failedMessage)
                                        }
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
