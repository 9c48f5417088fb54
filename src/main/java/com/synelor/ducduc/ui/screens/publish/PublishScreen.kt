/*
 * Shows and edits the post held in sharedViewModel.currentPublishingPost, and leaves the screen at
 * once when no post is set. The artwork file is decoded off the main thread and passed with
 * canvasItemViewModel.compositeBitmap to compositeBitmaps. The result goes to PublishScreenBody
 * with the post's fields and setters for the screen's own state. The hashtag overlay and the
 * visibility sheet edit the post by copying it with one field changed and assigning it back to the
 * shared view model. Leaving composition clears the post and the drawing bitmap, so a post must be
 * set again before each visit.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import com.synelor.ducduc.ui.SharedViewModel
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.utils.compositeBitmaps
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import com.synelor.ducduc.ui.fonts.duoGuan
import com.synelor.ducduc.ui.theme.forkButtonBgGradientEndColor
import com.synelor.ducduc.ui.theme.forkButtonBgGradientStartColor
import com.synelor.ducduc.ui.theme.forkButtonBorderGradientEndColor
import com.synelor.ducduc.ui.theme.forkButtonBorderGradientStartColor
import com.synelor.ducduc.ui.theme.tagShape
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textFieldDefaultContainerColor
import com.synelor.ducduc.utils.toComposeColor
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.unit.IntOffset
import com.synelor.ducduc.network.response.StructTag
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.SideEffect
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper
import android.content.Context
import kotlinx.coroutines.CoroutineScope

private const val DebugTag = "PublishScreen"
/**
 * Length caps in characters: 400 for content and 20 for titles.
 */
private const val contentMaxLength = 400
private const val titleMaxLength = 20

/**
 * Builds the screen through hiltViewModel with zero spacing and enabled false. With no publishing
 * post on the shared view model, it renders nothing and only schedules a pop back.
 */
@Preview
@Composable
fun PreviewPublishScreen() {
    val publishViewModel: PublishViewModel = hiltViewModel()
    val sharedViewModel: SharedViewModel = hiltViewModel()
    PublishScreen(rememberNavController(), 0.dp, false, publishViewModel, sharedViewModel)
}

/** 발행(업로드) 화면. 이미지 선택, 메타데이터 편집, 발행 대상 선택. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishScreen(
    navController: NavController,
    spacing: Dp = 0.dp,
    enabled: Boolean = false,
    viewModel: PublishViewModel = hiltViewModel<PublishViewModel>(),
    sharedViewModel: SharedViewModel = hiltViewModel<SharedViewModel>(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel<CanvasItemViewModel>(),
    paintBoardViewModel: PaintBoardViewModel =
        sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel<PaintBoardViewModel>(),
    drawViewModel: DrawViewModel =
        sharedViewModel.savedDrawViewModel ?: hiltViewModel<DrawViewModel>(),
    npcViewModel: NpcViewModel = hiltViewModel<NpcViewModel>(),
    mutationViewModel: MutationViewModel = hiltViewModel<MutationViewModel>()
) {
    // With no post there is nothing to edit. The pop runs in a LaunchedEffect, so navigation
    // happens after composition and not during it. The early return also means the !! on
    // artworkPath below is never reached with a null post.
    if (sharedViewModel.currentPublishingPost == null) {
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
        return
    }

    // visibleSelectSheet drives the hashtag overlay, and showVisableSheet drives the visibility
    // bottom sheet. Both are local, so they reset when the screen leaves composition.
    var visibleSelectSheet by remember { mutableStateOf(false) }
    var showVisableSheet by remember { mutableStateOf(false) }
    // skipPartiallyExpanded = false lets the visibility sheet stop half open as well as fully
    // open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val keyboardController = LocalSoftwareKeyboardController.current
    var description by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Set to false on every composition. The true written just before navigating to crop only
    // lasts until this screen composes again.
    sharedViewModel.ignoreThisPublishCheck = false

    // Kept in remember so the gallery and camera launchers get the same lambda on every
    // recomposition. The flag is set before navigating. Uri.encode escapes characters such as ':'
    // and '/', so the whole uri arrives as one value of the "uri" query parameter.
    val wrappedNavigateToCrop = remember {
        { uri: Uri ->
            sharedViewModel.ignoreThisPublishCheck = true
            navController.navigateSafely("publish_crop?uri=${Uri.encode(uri.toString())}")
        }
    }
    val coroutineScope = rememberCoroutineScope()

    // Runs once per entry into composition.
    LaunchedEffect(Unit) {
        npcViewModel.refreshNpcs()
    }
    val galleryLauncher = rememberGalleryLauncher(onResult = wrappedNavigateToCrop)

    // The camera gives a nullable uri. A null result is dropped, so crop only opens with an image.
    val cameraLauncher = rememberCameraLauncher(
        key = "publish", onImageCaptured = { uri -> uri?.let(wrappedNavigateToCrop) }
    )


    // Reading viewModel.tag here makes the effect restart with the new value whenever it changes
    // between compositions. Each restart asks for struct tags matching that text.
    val tag = viewModel.tag
    LaunchedEffect(tag) {
        viewModel.getStructTagList(viewModel.tag)
    }


    // Stays null until the first compositeBitmaps call below assigns it.
    var imageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    // Not null here because of the early return above.
    val artworkPath = sharedViewModel.currentPublishingPost!!.artworkPath
    var loading by remember { mutableStateOf(false) }
    // 🔹 Load and decode bitmap


    LaunchedEffect(artworkPath) {
        // Restarts when artworkPath changes. With a path, the file is decoded and the result is
        // composited with canvasItemViewModel.compositeBitmap. Without a path, compositeBitmaps
        // gets null as its first argument right away.
        var myImageBitmap: ImageBitmap? = null

        if (artworkPath != null) {
            // The job runs in the screen's coroutine scope, not the effect's. A change of
            // artworkPath therefore does not cancel an earlier decode, and the job is only
            // cancelled when the screen leaves composition.
            coroutineScope.launch {
                myImageBitmap = withContext(Dispatchers.IO) {
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
                    // the safe call passes that null on.
                    BitmapFactory.decodeFile(artworkPath)?.asImageBitmap()
                }

                // Update the UI state on the main thread
                imageBitmap = compositeBitmaps(myImageBitmap, canvasItemViewModel.compositeBitmap)
            }

        } else {
            imageBitmap = compositeBitmaps(myImageBitmap, canvasItemViewModel.compositeBitmap)
        }
    }
    // Runs on leaving composition. Once the post is null, a return to this destination hits the
    // guard at the top and pops again.
    DisposableEffect(Unit) {
        onDispose {
            sharedViewModel.drawingCanvasBitmap = null
            sharedViewModel.currentPublishingPost = null
        }
    }
    var loadedAlready by remember { mutableStateOf<Boolean>(false) }
    // A post without a visibility value counts as public. A post without remixable counts as
    // remixable.
    val publicVisible =
        sharedViewModel.currentPublishingPost?.publicVisible ?: true// 게시물 유형, 공개, 비공개
    val communityVisible = sharedViewModel.currentPublishingPost?.communityVisible //커뮤니티 공개
    val remixable = sharedViewModel.currentPublishingPost?.remixable ?: true // 리믹스 가능 여부
    // Missing title, text and tags become empty values, so the body never sees null.
    val title = sharedViewModel.currentPublishingPost?.title ?: ""
    val text = sharedViewModel.currentPublishingPost?.text ?: ""
    val hashtags = sharedViewModel.currentPublishingPost?.tags ?: emptyList()

    CommonLayout {
        // The body gets plain values plus setters for loading and loadedAlready. It also gets
        // callbacks that only open the two sheets. The sheets themselves are declared by this
        // function, below the body.
        PublishScreenBody(
            sharedViewModel = sharedViewModel,
            context = context,
            navController = navController,
            loadedAlready = loadedAlready,
            onLoadedAlreadyChange = { loadedAlready = it },
            loading = loading,
            onLoadingChange = { loading = it },
            cameraLauncher = cameraLauncher,
            galleryLauncher = galleryLauncher,
            imageBitmap = imageBitmap,
            title = title,
            description = description,
            onDescriptionChange = { description = it },
            text = text,
            hashtags = hashtags,
            onShowTagEditor = { visibleSelectSheet = true },
            onShowVisibleSheet = { showVisableSheet = true },
            isPublic = publicVisible,
            remixable = remixable,
            viewModel = viewModel,
            canvasItemViewModel = canvasItemViewModel,
            coroutineScope = coroutineScope,
            mutationViewModel = mutationViewModel,
            drawViewModel = drawViewModel,
            paintBoardViewModel = paintBoardViewModel
        )
    }

    // Covers the full size, and imePadding keeps the field above the soft keyboard while it fades
    // in and out.
    AnimatedVisibility(
        visible = visibleSelectSheet,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(16.dp)
        ) {
            // The field keeps the typed text, and only accepted tokens are stored as tags,
            // without their "#".
            var hashtagInput by remember {
                // Seeded from the current tags, e.g. ["cat", "art"] gives "#cat #art".
                // AnimatedVisibility drops its content once hidden, so each reopening reads the
                // tags again.
                mutableStateOf(
                    sharedViewModel.currentPublishingPost?.tags?.joinToString(" ") { "#$it" } ?: ""
                )
            }
            // Every edit replaces the post's tags. For example, "#cat  dog #" splits into ["#cat",
            // "", "dog", "#"] and keeps only ["cat"]. Duplicates are kept, and no count limit
            // applies here.
            OutlinedTextField(
                value = hashtagInput,
                onValueChange = { input ->
                    hashtagInput = input
                    val hashtags = input.split(" ")
                        .filter { it.startsWith("#") && it.length > 1 }
                        .map { it.removePrefix("#") }
                    val currentPost = sharedViewModel.currentPublishingPost
                    if (currentPost != null) {
                        // With no post, the text still updates but no tags are stored.
                        sharedViewModel.currentPublishingPost =
                            currentPost.copy(tags = hashtags)
                    }
                },
                label = { Text("해시태그 (#keyword 형식)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(12.dp))
            // Only closes the overlay and hides the keyboard; the tags were already stored while
            // typing.
            TextButton(
                onClick = {
                    visibleSelectSheet = false
                    keyboardController?.hide()
                }
            ) {
                Text("완료")
            }
            Spacer(Modifier.height(32.dp))
        }
    }



    // Sheet for selecting visibility
    if (showVisableSheet) {
        // Dismissing by scrim or swipe only closes the sheet and leaves the visibility as it was.
        val completedSelectingVisible = remember {
            {
                showVisableSheet = false
            }
        }
        // Copies the post with the chosen visibility and closes the sheet. A null post stays null.
        val updateVisibleSelectSheet = remember {
            { isPublic: Boolean ->
                val currentPost = sharedViewModel.currentPublishingPost
                sharedViewModel.currentPublishingPost =
                    currentPost?.copy(publicVisible = isPublic)
                showVisableSheet = false
            }
        }

        // dragHandle = null leaves the sheet without a handle bar.
        ModalBottomSheet(
            onDismissRequest = completedSelectingVisible,
            sheetState = sheetState,
            containerColor = Color.White,
            dragHandle = null
        ) {
            // The callback is the only write path, so a choice is saved and the sheet closes in
            // one tap.
            VisibleSheetContent(updateVisibleSelectSheet, viewModel, sharedViewModel)
        }
    }
}

// Visibility options of the publish sheet: lays out the public and
// private choices, each with its icon and label, and marks the selected one.
// With no post being published, public is shown as selected.
@Composable
fun VisibleSheetContent(
    onVisibilityChange: ((Boolean) -> Unit)? = null,
    viewModel: PublishViewModel,
    sharedViewModel: SharedViewModel
) {
    // The check mark comes from the post, not local state. It changes only after the callback
    // writes a new post.
    val currentPublishingPost = sharedViewModel.currentPublishingPost
    val isPublic = currentPublishingPost?.publicVisible ?: true

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 公开/仅自己可见
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .noEffectClickable {
                    // With a null callback, taps on either row do nothing.
                    onVisibilityChange?.invoke(true)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.lock_icon),
                    contentDescription = stringResource(R.string.public_visible),
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = stringResource(R.string.public_visible),
                    color = textDefaultColor,
                    fontSize = 13.sp,
                    fontFamily = sourceHanMedium,
                )
            }

            // isPublic is a single Boolean, so exactly one row shows the selected icon.
            if (isPublic) {
                Icon(
                    painter = painterResource(R.drawable.selected_icon),
                    contentDescription = stringResource(R.string.public_visible),
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .noEffectClickable {
                    onVisibilityChange?.invoke(false)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.locked_icon),
                    contentDescription = stringResource(R.string.private_only),
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = stringResource(R.string.private_only),
                    color = textDefaultColor,
                    fontSize = 13.sp,
                    fontFamily = sourceHanMedium,
                )
            }

            if (!isPublic) {
                Icon(
                    painter = painterResource(R.drawable.selected_icon),
                    contentDescription = stringResource(R.string.private_only),
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
    }

}

/**
 * No onRemove is passed, so tapping the preview chip does nothing.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun PreviewSelectedTag() {
    SelectedTag("test")
}


/**
 * Draws "#tag" with a close icon inside a gradient-bordered pill. The whole chip is the click
 * target, and it hands the tag string back through onRemove. The icon has no handler of its own.
 */
@Composable
fun SelectedTag(
    tag: String,
    modifier: Modifier = Modifier,
    onRemove: ((String) -> Unit)? = null
) {
    Box(
        modifier = modifier.wrapContentSize()
            .noEffectClickable {onRemove?.invoke(tag)},
        contentAlignment = Alignment.TopStart
    ) {
        // The border is drawn first, then clip limits the 20% alpha background gradient to
        // tagShape.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .border(
                    width = 1.5.dp, brush = Brush.verticalGradient(
                        colors = listOf(
                            forkButtonBorderGradientStartColor.copy(alpha = 0.12f),
                            forkButtonBorderGradientEndColor.copy(alpha = 0.12f),
                        )
                    ), shape = tagShape
                )
                .clip(tagShape)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            forkButtonBgGradientStartColor.copy(alpha = 0.2f),
                            forkButtonBgGradientEndColor.copy(alpha = 0.2f),
                        )
                    )
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "#$tag", color = textDefaultColor.copy(alpha = 0.8f), fontSize = 9.sp, fontFamily = duoGuan,
                lineHeight = 12.sp
            )
            Icon(
                painter = painterResource(R.drawable.close_svg), contentDescription = null,
                modifier = Modifier.size(12.dp), tint = textDefaultColor
            )
        }
    }
}


/**
 * Uses a no-op dismiss and isPublishing = false.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun PreviewTagSheetContent() {
    val publishModel = hiltViewModel<PublishViewModel>()
    val sharedModel = hiltViewModel<SharedViewModel>()
    TagSheetContent(sharedModel, publishModel, {}, false)
}

/**
 * Tag picker for the post being published. Typed text is sent to the view model to fetch matching
 * struct tags. Tapping a suggestion adds it through addSelectedTag with a cap of 10 tags. Tags and
 * suggestions are read from the view models on each composition.
 */
@Composable
fun TagSheetContent(
    sharedViewModel: SharedViewModel,
    viewModel: PublishViewModel,
    onDismiss: () -> Unit,
    isPublishing: Boolean,
    modifier: Modifier = Modifier
) {
    // Read once per composition. tags is the snapshot that addSelectedTag and the trailing input
    // decoration work from.
    val chinesePostPublishPost = sharedViewModel.currentPublishingPost
    var tags = chinesePostPublishPost?.tags ?: listOf()
    val tagInput = remember { mutableStateOf("") }

    val keyboardController = LocalSoftwareKeyboardController.current
    val density = LocalDensity.current
    val newFocusRequester = remember { FocusRequester() }
    // The IME bottom inset is read in pixels and converted to dp. Any height above zero counts as
    // a visible keyboard.
    val bottomInsets = WindowInsets.ime.getBottom(density)
    val keyboardHeight = with(density) { bottomInsets.toDp() }
    val isKeyboardVisible = remember { mutableStateOf(false) }
    LaunchedEffect(keyboardHeight) {
        isKeyboardVisible.value = keyboardHeight > 0.dp
    }
    // Runs for every change of the input, including the clear after a tag is added. The text is
    // stored with setTag before the suggestion lookup uses it.
    LaunchedEffect(tagInput.value) {
        viewModel.setTag(tagInput.value)
        viewModel.getStructTagList(tagInput.value)
    }
    Column(modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // Balances the close icon so the title stays centered
            Spacer(modifier = Modifier.size(24.dp))
            Text(stringResource(R.string.add_tags),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sourceHanMedium,
                color = textDefaultColor)
            // Only calls onDismiss. The typed text and suggestions are left as they are.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.close),
                modifier = Modifier
                    .size(24.dp)
                    .noEffectClickable(onClick = { onDismiss() })
            )
        }

        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
        ) {
            // The tip shows how many tags remain, e.g. 3 tags gives 10 - 3 = 7.
            val shownTags = sharedViewModel.currentPublishingPost?.tags ?: listOf()
            val tip = stringResource(R.string.max_10_tags, 10 - shownTags.size)
            Text(tip, fontSize = 12.sp, color = textDefaultColor.copy(alpha = 0.6f), fontFamily = sourceHanRegular, modifier = Modifier.padding(bottom = 8.dp))

            Spacer(Modifier.width(8.dp))

            // weight(1f) lets the chip row take the space left after the tip text.
            if(shownTags.isNotEmpty()) {
                FlowRow(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),

                    ) {
                    // isPublishing is passed on to the chips along with the current tags.
                    tagChips(shownTags, isPublishing, sharedViewModel)
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any edit that would make the text longer than 20 characters is dropped whole.
            // Pasting 25 characters leaves the old text in place instead of cutting it to 20.
            OutlinedTextField(
            value = tagInput.value,
            onValueChange = { if (it.length <= 20) tagInput.value = it },
            modifier = Modifier
                .weight(1f)
                .focusRequester(newFocusRequester)
                .noEffectClickable(onClick = {
                    try {
                        // A failed focus request is swallowed, and the keyboard is still asked to
                        // show.
                        newFocusRequester.requestFocus()
                    } catch (_: Exception) {
                        // ignore, avoid crash
                    }
                    keyboardController?.show()
                }),
            placeholder = {
                val s = stringResource(R.string.optional_add_tag_for_exposure)
                Text(
                    text = s,
                    fontFamily = sourceHanRegular
                )
                },
            trailingIcon = {
                tagInputDecoration(20, tags, 10, sharedViewModel, tagInput, newFocusRequester)
            },
            singleLine = true,
            shape = radiusAllShape,
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = textDefaultColor,
                focusedContainerColor = textFieldDefaultContainerColor,
                unfocusedContainerColor = textFieldDefaultContainerColor,
                focusedBorderColor = tabIndicatorDefaultColor,
                unfocusedBorderColor = Color.Transparent
            )
        )
        }

        // struct tags as drop down when typing
        if(viewModel.structTags.isNotEmpty()) {
            // Fixed at 200dp with its own scroll, so a long suggestion list does not push the
            // layout.
            Column(modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Gray.copy(alpha=0.05f))
                .verticalScroll(rememberScrollState())
            ) {
                // Each tap adds against the tags snapshot taken when this composition ran.
                viewModel.structTags.forEach { tag ->
                    Column {
                        Row( modifier = Modifier
                                .fillMaxWidth()
                                .noEffectClickable(onClick = {
                                    addSelectedTag(tags, tag, 10, sharedViewModel, tagInput)
                                })
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Uses the tag's own colour when it has one, otherwise the default
                            // text colour.
                            Text(
                                text = "#${tag.name}",
                                color = tag.color?.toComposeColor() ?: textDefaultColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = sourceHanMedium
                            )
                        }

                        // Add divider except for last item
                        if (viewModel.structTags.map { it.name }.indexOf(tag.name) < viewModel.structTags.size - 1) {
                            // The position comes from looking up the tag's name. With three
                            // suggestions, the first two get a divider below them.
                            Divider(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                color = Color.Gray.copy(alpha = 0.1f)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the field's current text.
 */
fun readTagInput(state: MutableState<String>): String {
    return state.value
}

/**
 * Reads and writes a Boolean MutableState, so composables reading it recompose after a write.
 */
private fun readTagFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeTagFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Adds the tag to the post being published unless it is already there or the limit is reached,
// then clears the tag input.
private fun addSelectedTag(list: List<String>, tag: StructTag, maxTags: Int, model: SharedViewModel, state: MutableState<String>) {
    // Both checks use the list passed in. For example, ["cat"] plus "dog" gives ["cat", "dog"] and
    // clears the input. A duplicate, or a list already at maxTags, changes nothing and keeps the
    // input. With no post, the list is empty, the post stays null, and the input is still cleared.
    if (!list.contains(tag.name) && list.size < maxTags) {
        model.currentPublishingPost =
            model.currentPublishingPost?.copy(tags = list + tag.name)
        setTagInput(state, "")
    }
}

/**
 * A box that follows downward drags and either dismisses or snaps back when released.
 */
@Composable
fun SwipeToDismissSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // Offset in pixels.
    val offsetY = remember { mutableFloatStateOf(0f) }

    // Only downward drags move the sheet
    val dragState = rememberDraggableState { delta ->
        if (delta > 0) offsetY.floatValue += delta
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .offset { IntOffset(0, offsetY.floatValue.roundToInt()) }
            .draggable(
                state = dragState,
                orientation = Orientation.Vertical,
                onDragStopped = {
                    // Dismiss when dragged past 100px, otherwise snap back
                    if (offsetY.floatValue > 100) onDismiss()
                    else offsetY.floatValue = 0f
                }
            ),
        content = content
    )
}

/**
 * These setters write straight into the given MutableState, so readers of that state recompose.
 */
fun setPublishText(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Takes a non-null ImageBitmap state, so it cannot be used to clear a bitmap.
 */
fun setPublishBitmap(state: MutableState<ImageBitmap>, bitmap: ImageBitmap) {
    state.value = bitmap
}

fun setTagInput(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * 发布页主体，由 [PublishScreenBodyContent] 绘制。它的状态读写落到本页：发布中即 loading，标签和可见性弹层由回调打开，
 * 作品图跟随 imageBitmap。loadedAlready / description are this page's own state and are not shown by the body.
 */
@Composable
private fun BoxScope.PublishScreenBody(
    sharedViewModel: SharedViewModel,
    context: Context,
    navController: NavController,
    loadedAlready: Boolean,
    onLoadedAlreadyChange: (Boolean) -> Unit,
    loading: Boolean,
    onLoadingChange: (Boolean) -> Unit,
    cameraLauncher: CameraLauncherWrapper,
    galleryLauncher: GalleryLauncherWrapper,
    imageBitmap: ImageBitmap?,
    title: String,
    description: String,
    onDescriptionChange: (String) -> Unit,
    text: String,
    hashtags: List<String>,
    onShowTagEditor: () -> Unit,
    onShowVisibleSheet: () -> Unit,
    isPublic: Boolean,
    remixable: Boolean,
    viewModel: PublishViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    coroutineScope: CoroutineScope,
    mutationViewModel: MutationViewModel,
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel
) {
    // Local to the body and kept across recompositions. They are lost when the body leaves
    // composition.
    val expandedState = remember { mutableStateOf(false) }
    val toastMessageState = remember { mutableStateOf("") }
    // remember only keeps the first imageBitmap. SideEffect copies each later value after a
    // successful composition, so the content sees the bitmap once decoding finishes.
    val bitmapState = remember { mutableStateOf(imageBitmap) }
    SideEffect { bitmapState.value = imageBitmap }
    // The loading value and its setter are handed over, so the publishing flag lives in
    // PublishScreen. The sheet states start at false, and their lambdas act only on true by
    // calling the open callbacks. The returned content is invoked with this BoxScope.
    PublishScreenBodyContent(
        model = sharedViewModel,
        context = context,
        controller = navController,
        isPublishingState = CallbackState(loading, onLoadingChange),
        expandedState = expandedState,
        launchCamera = cameraLauncher,
        galleryLauncher = galleryLauncher,
        bitmapState = bitmapState,
        title = title,
        toastMessageState = toastMessageState,
        content = text,
        selectedTags = hashtags,
        showTagSheetState = CallbackState(false) { if (it) onShowTagEditor() },
        showVisableSheetState = CallbackState(false) { if (it) onShowVisibleSheet() },
        publicVisible = isPublic,
        remixable = remixable,
        viewModel = viewModel,
        canvasItemViewModel = canvasItemViewModel,
        scope = coroutineScope,
        mutationViewModel = mutationViewModel,
        drawViewModel = drawViewModel,
        canvasViewModel = paintBoardViewModel
    )(this)
}

/** 已选标签的标签块，点移除时从帖子标签中去掉（见 [TagChipsContent]） */
@Composable
private fun FlowRowScope.tagChips(currentTags: List<String>, isPublishing: Boolean, sharedViewModel: SharedViewModel) {
    // Builds the chip content for the given tags and invokes it with this FlowRowScope still in
    // scope.
    with(TagChipsContent(currentTags, isPublishing, sharedViewModel)) { invoke() }
}

/** 标签输入框尾部：字数与“添加”按钮（见 [TagInputRowContent]） */
@Composable
private fun tagInputDecoration(
    maxTagLength: Int,
    selectedTags: List<String>,
    maxTagCount: Int,
    sharedViewModel: SharedViewModel,
    tagInput: MutableState<String>,
    focusRequester: FocusRequester
) {
    // Builds the trailing content from the given limits and state and invokes it at once in the
    // field's trailing slot.
    TagInputRowContent(maxTagLength, selectedTags, maxTagCount, sharedViewModel, tagInput, focusRequester).invoke()
}
