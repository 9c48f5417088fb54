/*
 * Builds the shared analytics properties for the drawing board and keeps the undo and redo buttons
 * in step with the paint board. checkRedoUndoStatus copies two flags from PaintBoardViewModel into
 * DrawViewModel.uiState, so it has to run again after each change to the paint history.
 * getToolProps reads the state of four view models at the moment it is called into one ToolProps,
 * covering elapsed time, stroke count, canvas items, generation settings and remix source.
 * toolProps forwards to getToolProps unchanged.
 */
package com.synelor.ducduc.ui.screens.draw

import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.network.model.getRelatedRatio
import com.synelor.ducduc.network.model.isVideo
import com.synelor.ducduc.track.GenerationStatus
import com.synelor.ducduc.track.ToolProps
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItem
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel

/**
 * 根据撤销记录刷新撤销 / 重做按钮的可用状态
 */
fun checkRedoUndoStatus(drawViewModel: DrawViewModel, paintBoardViewModel: PaintBoardViewModel) {
    // The flags are copied at call time, not bound, so the buttons only change when this function
    // runs again.
    drawViewModel.uiState.isUndoable = paintBoardViewModel.isUndoable
    drawViewModel.uiState.isRedoable = paintBoardViewModel.isRedoable
}

/**
 * 画板埋点的公共参数：当前作品、画布、生成参数与 remix 来源
 */
fun getToolProps(
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel
): ToolProps {
    val generationState = drawViewModel.generationState
    // A non-null remix target makes source "remix" and fills the parent fields. With null, those
    // fields stay null and source is "original".
    val parent = sharedViewModel.currentRemixTargetInfo
    val topic = sharedViewModel.currentTopic
    // timeConsumed is the number of seconds since drawStartTimestamp, as a float. For example,
    // 12500 ms elapsed gives 12.5. hasBackground is true when either an editable background record
    // exists or a fixed background image is set. A blank sessionId is sent as a null uid.
    return ToolProps(
        source = if (parent == null) "original" else "remix",
        ratio = getRelatedRatio(drawViewModel.canvasConfig.imageScale),
        timeConsumed = (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000.0f,
        kind = sharedViewModel.currentPublishingPost?.kind ?: "",
        parentKind = parent?.kind,
        parentIsVideo = parent?.isVideo(),
        parentId = parent?.uid,
        hasBackground = paintBoardViewModel.backgroundImageOperationRecords.isNotEmpty() ||
                drawViewModel.immutableBackgroundImage != null,
        hasStyleRef = generationState.styleRef.isNotBlank(),
        hasCharacterRef = generationState.characterRef.isNotBlank(),
        hasText = canvasItemViewModel.canvasItems.any { it is CanvasItem.TextItem },
        hasSticker = canvasItemViewModel.canvasItems.any { it is CanvasItem.StickerItem },
        generationStatus = when (generationState.generateStatus) {
            // LOCAL maps to Inpainting and FREE maps to FreeHand. Every other status is reported
            // as Drawing.
            GenerateStatus.LOCAL -> GenerationStatus.Inpainting
            GenerateStatus.FREE -> GenerationStatus.FreeHand
            else -> GenerationStatus.Drawing
        },
        numStroke = paintBoardViewModel.strokeNum,
        prompt = generationState.promptString,
        seed = generationState.generateSeed,
        uid = generationState.sessionId.ifBlank { null },
        width = drawViewModel.canvasConfig.width,
        height = drawViewModel.canvasConfig.height,
        topicType = topic?.kind,
        topicId = topic?.topicId
    )
}

/**
 * Gives the same result as getToolProps under a shorter name.
 */
fun toolProps(
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel
): ToolProps = getToolProps(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel)
