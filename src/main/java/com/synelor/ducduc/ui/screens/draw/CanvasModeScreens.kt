/*
 * Routes four drawing modes through one shared canvas screen that differs only by PublishKind, a
 * draft flag, an imported image and an aspect ratio. The shared screen runs InitPostEffect, then
 * sets the generation status for the kind, then installs the paint board's save, undo, redo and
 * clean callbacks. These tie each saved stroke to a regeneration and each history step to the
 * artwork recorded with it. View models come from SharedViewModel when navigateWithState has
 * stored them, otherwise from Hilt, so the board keeps its content across the publish, sticker and
 * text screens.
 */
package com.synelor.ducduc.ui.screens.draw

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.track.ReportActivateCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.OperationRecord
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel

/** 画板（"DRAW" 路由）：AI 自由画 */
@Composable
fun DrawScreen(navController: NavController, topPadding: Dp) {
    // Free drawing starts with no draft, no imported image and a null ratio.
    CanvasModeScreen(navController, topPadding, PublishKind.FreeStyle, draft = false, localUri = null, ratio = null)
}

/** 局部重绘：在导入的图片上涂抹，重绘涂抹的部分 */
@Composable
fun InpaintModeScreen(navController: NavController, topPadding: Dp, ratioArg: Float, uriArg: Uri?, isDraft: Boolean) {
    CanvasModeScreen(navController, topPadding, PublishKind.InPaint, isDraft, uriArg, ratioArg)
}

/** 线稿：在线稿上作画，涂鸦即作品 */
@Composable
fun LineArtModeScreen(
    navController: NavController,
    topPadding: Dp,
    initialUri: Uri?,
    ratio: Float,
    showSavedOutputMode: Boolean,
) {
    // showSavedOutputMode is passed into the draft slot, and AlbumArtModeScreen below does the
    // same.
    CanvasModeScreen(navController, topPadding, PublishKind.LineArt, showSavedOutputMode, initialUri, ratio)
}

/** 画集作画：用当前画集的背景、参考图与提示词生成 */
@Composable
fun AlbumArtModeScreen(
    navController: NavController,
    topPadding: Dp,
    showSavedOutputMode: Boolean,
    ratio: Float,
    initialUri: Uri? = null,
) {
    CanvasModeScreen(navController, topPadding, PublishKind.AlbumArt, showSavedOutputMode, initialUri, ratio)
}

/**
 * 各 AI 画板共用的页面：作品 + 画板 + 操作栏 + 画笔工具栏。每次保存笔画按当前画面重新生成
 * （线稿与自由涂鸦只截图），撤销 / 重做恢复那一步记下的作品。
 */
@Composable
private fun CanvasModeScreen(
    navController: NavController,
    topPadding: Dp,
    publishKind: PublishKind,
    draft: Boolean,
    localUri: Uri?,
    ratio: Float?,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // This scope belongs to the composition, so generations launched from the board callbacks are
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    InitPostEffect(
        navController,
        drawViewModel,
        sharedViewModel,
        paintBoardViewModel,
        publishKind,
        draft,
        localUri,
        ratio,
    )

    // Keyed on publishKind, so it runs on entry and again only if the kind changes. When the view
    // models are being reused after returning from another screen, it returns early and keeps the
    // status the user had. FreeStyle and AlbumArt keep whatever status the state already holds.
    LaunchedEffect(publishKind) {
        if (drawViewModel.reusing) return@LaunchedEffect
        when (publishKind) {
            // 线稿不生成，涂鸦即作品
            PublishKind.LineArt -> drawViewModel.generationState.generateStatus = GenerateStatus.FREE
            PublishKind.InPaint -> drawViewModel.generationState.generateStatus = GenerateStatus.LOCAL
            else -> {}
        }
    }

    // Keyed on the PaintBoardViewModel instance, so the callbacks are installed once per board and
    // capture this screen's view models and scope.
    LaunchedEffect(paintBoardViewModel) {
        paintBoardViewModel.savedCallback = { _, _ ->
            checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
            if (!drawViewModel.hasDoSomething) {
                // Elapsed time is reported in seconds as a float. For example, 12 500 ms after
                // drawStartTimestamp gives 12.5. Setting hasDoSomething below limits the report to
                // the first save.
                ReportActivateCanvas(
                    getToolProps(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel),
                    "draw",
                    (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000.0f
                )
                drawViewModel.hasDoSomething = true
            }
            regenerate(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel, scope)
        }
        // One handler serves both undo and redo, since each only has to restore what the chosen
        // record stored.
        val restore: (OperationRecord?) -> Unit = { record ->
            checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
            val generationState = drawViewModel.generationState
            if (generationState.generateStatus == GenerateStatus.FREE) {
                // 自由涂鸦显示的是涂鸦本身，重新截图
                regenerate(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel, scope)
            } else {
                // Clearing needGenerate keeps StateObserver from regenerating over the restored
                // artwork.
                generationState.needGenerate = false
                // A null record clears the artwork. A record without artwork leaves the current
                // one. Otherwise the record's artwork is shown.
                generationState.artwork = record?.artwork ?: if (record == null) null else generationState.artwork
                // The seed is replaced only when the record carries one.
                record?.seed?.let { generationState.generateSeed = it }
            }
        }
        paintBoardViewModel.undoCallback = restore
        paintBoardViewModel.redoCallback = restore
        // Clearing the board drops the generated artwork, the captured stroke, graffiti and mask
        // layers, and every sticker and text item.
        paintBoardViewModel.cleanedCallback = {
            drawViewModel.generationState.artwork = null
            drawViewModel.generationState.stroke = null
            drawViewModel.generationState.graffiti = null
            drawViewModel.generationState.strokeMask = null
            canvasItemViewModel.clearItems()
        }
    }

    Column(
        modifier = drawScreenBasicModifier.padding(top = topPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The board row takes all the height left over by the toolbar box below it.
        Row(modifier = Modifier.weight(1f)) {
            BoxWithConstraints(modifier = Modifier.weight(1f)) {
                // publishKind decides which artwork view is shown and which apply function a long
                // press uses.
                FreeStyleModeBoxContent(
                    paintBoardViewModel = paintBoardViewModel,
                    context = context,
                    canvasItemViewModel = canvasItemViewModel,
                    coroutineScope = scope,
                    controller = navController,
                    drawViewModel = drawViewModel,
                    showPreview = false,
                    bitmap = null,
                    touchOffset = Offset.Zero,
                    anchorOffset = Offset.Zero,
                    dragOffset = Offset.Zero,
                    sharedViewModel = sharedViewModel,
                    canvasSize = Size.Zero,
                    startOffset = Offset.Zero,
                    showPlusIcon = false,
                    publishKind = publishKind,
                )
            }
            Spacer(modifier = Modifier.width(spaceWidth))
        }
        // Both toolbars are placed in the same box, each starting at its top-left corner.
        Box(modifier = BaseToolBarModifier, contentAlignment = Alignment.TopStart) {
            DrawToolbar()
            BackgroundImageToolbar()
        }
    }

    SheetInitializer()
    // LineArt gets no StateObserver, so prompt, reference or background changes never mark it for
    // regeneration.
    if (publishKind != PublishKind.LineArt) StateObserver()
    RemixInputArea(drawViewModel, navController)
}
