/*
 * Watches the generation inputs and reruns generation once the board has content. One effect turns
 * input changes into needGenerate, and a second reacts to needGenerate and the board's undoable
 * flag. regenerate runs capture and generation one at a time, folding calls made during a run into
 * one follow-up run.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 生成参数的观察者：提示词、参考图、生成方式 / 质量、背景色变化时标记 needGenerate；
 * needGenerate 为 true 且画板上已有笔画或图片时，按当前画面重新生成。
 */
@Composable
fun StateObserver(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
) {
    val scope = rememberCoroutineScope()
    val generationState = drawViewModel.generationState

    LaunchedEffect(generationState) {
        // The list is rebuilt whenever any listed field changes. distinctUntilChanged skips equal
        // lists, and drop(1) skips the first emission, so opening the screen does not mark a
        // regeneration.
        snapshotFlow {
            listOf(
                generationState.promptString,
                generationState.styleRef,
                generationState.characterRef,
                generationState.generateStatus,
                generationState.generateMode,
                generationState.backgroundColor,
            )
        }.distinctUntilChanged().drop(1).collect {
            generationState.needGenerate = true
        }
    }

    // Reading both values here makes the effect below restart whenever either changes.
    val needGenerate = generationState.needGenerate
    // 用户画过之后才生成
    val hasContent = paintBoardViewModel.isUndoable
    // A change made before the first stroke stays pending in needGenerate until isUndoable turns
    // true. This effect then restarts and runs it.
    LaunchedEffect(needGenerate, hasContent) {
        if (needGenerate && hasContent) {
            regenerate(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel, scope)
        }
    }
}

/**
 * 截取画板并生成一次；生成进行中再次调用只标记 isDirty，结束后补一次（多次改动合并为一次）。
 */
fun regenerate(
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    scope: CoroutineScope,
) {
    // While a run is active, further calls only set isDirty, so any number of changes during one
    // run lead to a single extra run.
    if (drawViewModel.uiState.isGenerating) {
        drawViewModel.uiState.isDirty = true
        return
    }
    drawViewModel.uiState.isGenerating = true
    // needGenerate is cleared before launching, so the observer's effect does not start a second
    // run for the same change.
    drawViewModel.generationState.needGenerate = false
    // Launched on Main. Capture and generation move to IO, and the flags below are written back on
    // Main.
    scope.launch(Dispatchers.Main) {
        try {
            withContext(Dispatchers.IO) {
                val generate = drawViewModel.generationState.generateStatus != GenerateStatus.FREE
                captureAndProcessImage(paintBoardViewModel, drawViewModel, canvasItemViewModel, sharedViewModel, generate)
            }
        } catch (e: Exception) {
            // Errors are only logged. The finally block still releases isGenerating, so later
            // calls are not blocked.
            Timber.tag("generate").e("Generate error ${e.message}")
        } finally {
            drawViewModel.uiState.isGenerating = false
        }
        // The follow-up run starts only after the lock is released, and is skipped once the screen
        // is exiting.
        if (drawViewModel.uiState.isDirty && !drawViewModel.isProcessingExit) {
            drawViewModel.uiState.isDirty = false
            regenerate(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel, scope)
        }
    }
}
