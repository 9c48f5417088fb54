/*
 * Sizes and lays out the artwork view, the paint board, the prompt bar and the action column of a
 * drawing screen. The artwork view and the board share one size, derived from the width beside the
 * actions and half the height left after the prompt bar and spacer, at the ratio in canvasConfig.
 * A long press on the artwork copies it onto the board through the apply function for the kind. On
 * every layout, the board's measured pixel size is written back into canvasConfig.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoard
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.board.asAndroidBitmap
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import kotlinx.coroutines.CoroutineScope

// 提示词栏高度
private val promptBarHeight = 49.dp

/**
 * AI 画板的主体：上方是作品（长按把作品铺到画板上继续画），下方是画板，底部提示词栏，右侧操作栏。
 * 作品与画板同为 canvasConfig.imageScale 的比例；画板的像素尺寸写入 canvasConfig，即生成尺寸。
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun BoxWithConstraintsScope.FreeStyleModeBoxContent(
    paintBoardViewModel: PaintBoardViewModel,
    context: Context,
    canvasItemViewModel: CanvasItemViewModel,
    coroutineScope: CoroutineScope,
    controller: NavController,
    drawViewModel: DrawViewModel,
    showPreview: Boolean,
    bitmap: Bitmap?,
    touchOffset: Offset,
    anchorOffset: Offset,
    dragOffset: Offset,
    sharedViewModel: SharedViewModel,
    canvasSize: Size,
    startOffset: Offset,
    showPlusIcon: Boolean,
    publishKind: PublishKind = PublishKind.FreeStyle,
) {
    // A zero or negative imageScale falls back to 1, which keeps the division below away from
    // zero.
    val ratio = drawViewModel.canvasConfig.imageScale.takeIf { it > 0f } ?: 1f
    // 作品和画板上下排列，共用宽度
    val availableWidth = maxWidth - drawActionWidth
    // The width is the smaller of the space beside the actions and what half the height allows at
    // this ratio. For example, a 400×700 dp area with ratio 0.75 gives a width limit of 400 − 56 =
    // 344 and a height limit of (700 − 49 − 8) / 2 × 0.75 ≈ 241.1. The board is then 241.1×321.5
    // dp, and two views plus spacer and bar fill exactly 700 dp.
    val boardWidth = min(availableWidth, (maxHeight - promptBarHeight - 8.dp) / 2 * ratio).coerceAtLeast(0.dp)
    val boardHeight = boardWidth / ratio

    Row(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.weight(1f).fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // pointerInput is keyed on publishKind, so the gesture handler restarts, and picks the
            // right apply function, when the kind changes.
            Box(
                modifier = Modifier
                    .size(boardWidth, boardHeight)
                    .pointerInput(publishKind) {
                        // A long press is ignored when there is no artwork, or while publishing or
                        // generating. After applying, the undo and redo flags are rechecked
                        // because the board has changed.
                        detectTapGestures(onLongPress = {
                            val artwork = drawViewModel.artworkBitmap ?: return@detectTapGestures
                            if (drawViewModel.isPublishing || drawViewModel.uiState.isGenerating) return@detectTapGestures
                            val image = artwork.asAndroidBitmap()
                            if (publishKind == PublishKind.InPaint) {
                                // InPaint has its own apply path. Every other kind, LineArt
                                // included, uses the free style one.
                                applyInpaintArtwork(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel, image)
                            } else {
                                applyFreeStyleArtwork(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel, image)
                            }
                            checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                        })
                    }
            ) {
                // LineArt shows its own artwork composable, and all other kinds share
                // ArtworkImage.
                if (publishKind == PublishKind.LineArt) {
                    LineArtArtworkImage(
                        drawViewModel, paintBoardViewModel, sharedViewModel, Modifier.fillMaxSize(),
                        controller, canvasItemViewModel
                    )
                } else {
                    ArtworkImage(
                        drawViewModel, paintBoardViewModel, Modifier.fillMaxSize(), publishKind,
                        controller, canvasItemViewModel
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .size(boardWidth, boardHeight)
                    .onGloballyPositioned {
                        // Pixels, not dp, are stored, and they are rewritten on every layout, so
                        // canvasConfig follows changes in the available size.
                        drawViewModel.canvasConfig.width = it.size.width
                        drawViewModel.canvasConfig.height = it.size.height
                    }
            ) {
                PaintBoard()
            }
            // The bar uses the same fixed height that the sizing formula above subtracts.
            Box(modifier = Modifier.fillMaxWidth().height(promptBarHeight)) {
                PromptBar(sharedViewModel, drawViewModel, paintBoardViewModel, canvasItemViewModel)
            }
        }
        // The actions sit to the right of the weighted column in the Row.
        NewDrawActions(
            navController = controller,
            sharedViewModel = sharedViewModel,
            paintBoardViewModel = paintBoardViewModel,
            drawViewModel = drawViewModel,
            canvasItemViewModel = canvasItemViewModel,
        )
    }
}
