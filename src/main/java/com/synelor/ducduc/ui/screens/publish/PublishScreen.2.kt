package com.synelor.ducduc.ui.screens.publish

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
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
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
    // Later lines read currentPublishingPost with !!, so without a post this screen pops itself
    // and composes nothing further.
    if (sharedViewModel.currentPublishingPost == null) {
        navController.popBackStack()
        return
    }

    var visibleSelectSheet by remember { mutableStateOf(false) }
    var showVisableSheet by remember { mutableStateOf(false) }
    // skipPartiallyExpanded = false lets the sheet rest half expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val keyboardController = LocalSoftwareKeyboardController.current
    var description by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Reset on every composition, so only a navigation started through wrappedNavigateToCrop
    // leaves this flag true.
    sharedViewModel.ignoreThisPublishCheck = false

    // Remembered so both launchers receive the same lambda instance across recompositions; the
    // flag is set before navigating so the crop route sees it.
    val wrappedNavigateToCrop = remember {
        { uri: Uri ->
            sharedViewModel.ignoreThisPublishCheck = true
            navController.navigateSafely("publish_crop?uri=${uri}")
        }
    }
    val coroutineScope = rememberCoroutineScope()

    // Runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        npcViewModel.refreshNpcs()
    }
    val galleryLauncher = rememberGalleryLauncher(onUriSelected = wrappedNavigateToCrop)

    val cameraLauncher = rememberCameraLauncher(
        onUriSelected = wrappedNavigateToCrop
    )


    val tag = viewModel.tag
    // Re-runs whenever viewModel.tag changes, so the struct tag list follows the current tag.
    LaunchedEffect(tag) {
        viewModel.getStructTagList(viewModel.tag)
    }


    var imageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    // The !! relies on the null check at the top of this function in the same composition.
    val artworkPath = sharedViewModel.currentPublishingPost!!.artworkPath
    var loading by remember { mutableStateOf(false) }
    // 🔹 Load and decode bitmap


    LaunchedEffect(artworkPath) {
        // Stays null when artworkPath is null, so only the canvas composite bitmap is passed to
        // compositeBitmaps.
        var myImageBitmap: ImageBitmap? = null

        if (artworkPath != null) {
            coroutineScope.launch {
                // Decoding runs on the IO dispatcher, and imageBitmap is assigned back on
                // coroutineScope's dispatcher after withContext returns.
                myImageBitmap = withContext(Dispatchers.IO) {
                    // decodeFile yields null for a missing or undecodable file; null is then
                    // passed on to compositeBitmaps.
                    BitmapFactory.decodeFile(artworkPath)?.asImageBitmap()
                }

                // Update the UI state on the main thread
                imageBitmap = compositeBitmaps(myImageBitmap, canvasItemViewModel.compositeBitmap)
            }

        } else {
            imageBitmap = compositeBitmaps(myImageBitmap, canvasItemViewModel.compositeBitmap)
        }
    }
    // Clearing currentPublishingPost on dispose means a later return to this screen without
    // setting a new post hits the guard at the top and pops back.
    DisposableEffect(Unit) {
        onDispose {
            sharedViewModel.drawingCanvasBitmap = null
            sharedViewModel.currentPublishingPost = null
        }
    }
    var loadedAlready by remember { mutableStateOf<Boolean>(false) }
    // Missing values default to public and remixable; communityVisible has no default and may be
    // null.
    val publicVisible =
        sharedViewModel.currentPublishingPost?.publicVisible ?: true// 게시물 유형, 공개, 비공개
    val communityVisible = sharedViewModel.currentPublishingPost?.communityVisible //커뮤니티 공개
    val remixable = sharedViewModel.currentPublishingPost?.remixable ?: true // 리믹스 가능 여부
    val title = sharedViewModel.currentPublishingPost?.title ?: ""
    val text = sharedViewModel.currentPublishingPost?.text ?: ""
    val hashtags = sharedViewModel.currentPublishingPost?.tags ?: emptyList()

    CommonLayout(isFullScreen = true) {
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
            // The field text is rebuilt from the stored tags, so only accepted tokens remain
            // visible after each edit.
            OutlinedTextField(
                value = sharedViewModel.currentPublishingPost?.tags?.joinToString(" ") ?: "",
                onValueChange = { input ->
                    val hashtags = input.split(" ")
                        .filter { it.startsWith("#") && it.length > 1 }
                    val currentPost = sharedViewModel.currentPublishingPost
                    if (currentPost != null) {
                        // Tags are only written while a post exists; edits with no post are
                        // dropped.
                        sharedViewModel.currentPublishingPost =
                            currentPost.copy(tags = hashtags)
                    }
                },
                label = { Text("해시태그 (#keyword 형식)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(12.dp))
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
        val completedSelectingVisible = remember {
            {
                showVisableSheet = false
            }
        }
        // Remembered so the sheet content receives a stable callback; choosing a visibility also
        // closes the sheet.
        val updateVisibleSelectSheet = remember {
            { isPublic: Boolean ->
                val currentPost = sharedViewModel.currentPublishingPost
                // With no current post this leaves currentPublishingPost null rather than creating
                // one.
                sharedViewModel.currentPublishingPost =
                    currentPost?.copy(publicVisible = isPublic)
                showVisableSheet = false
            }
        }

        ModalBottomSheet(
            onDismissRequest = completedSelectingVisible,
            sheetState = sheetState,
            containerColor = Color.White,
            dragHandle = null
        ) {
            VisibleSheetContent(updateVisibleSelectSheet, viewModel, sharedViewModel)
        }
    }
}
