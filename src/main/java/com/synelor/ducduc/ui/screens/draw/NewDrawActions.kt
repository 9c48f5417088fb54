/*
 * Renders the vertical column of drawing-screen actions: a back icon on top and, below it, one
 * labelled icon button for each DrawActionItem present in drawViewModel.drawActions, spaced to
 * fill the remaining height. Most buttons raise a visibility flag on drawViewModel, drive
 * paintBoardViewModel's undo and redo, cycle the generation mode, or copy the current artwork and
 * canvas size into sharedViewModel before calling navigateWithState. The first text, sticker or
 * image action sends a single activation report, guarded by drawViewModel.hasDoSomething. Almost
 * every button is disabled while a publish or refine runs or a chosen background image is being
 * edited.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.track.GenerationStatus
import com.synelor.ducduc.track.ReportActivateCanvas
import com.synelor.ducduc.track.ReportAddBgImage
import com.synelor.ducduc.track.ReportSwitchGenerationStatus
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlin.math.max
import unnamed.rememberGalleryLauncher

/**
 * Default arguments are evaluated in order, so sharedViewModel exists before paintBoardViewModel
 * and drawViewModel are resolved. Those two reuse the instances sharedViewModel has saved and fall
 * back to fresh Hilt view models when none is saved.
 */
@Composable
fun NewDrawActions(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    bgImageEditorViewModel: BgImageEditorViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
) {
    // The picked uri is forwarded to the background-image editor with the board's canvas width and
    // height. Both are read when the result arrives, because the lambda reads the properties on
    // each call. The launcher is started only from the import button below.
    val gallery = rememberGalleryLauncher(onResult = { uri ->
        bgImageEditorViewModel.handleImageSelection(
            uri = uri,
            canvasWidth = paintBoardViewModel.canvasWidth,
            canvasHeight = paintBoardViewModel.canvasHeight
        )
    })

    // Shared disable flag, true while publishing, while refining, or while the background-image
    // toolbar is open with an image selected. Every button except the generation-mode toggle
    // checks it, and undo, redo and inpaint add their own conditions on top of it.
    val inProcessing = drawViewModel.isPublishing || drawViewModel.uiState.isRefining ||
            (bgImageEditorViewModel.backgroundImageToolbarVisibleState && bgImageEditorViewModel.selectedImageUri != null)

    Column(
        modifier = Modifier
            .width(drawActionWidth)
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Back button
        Icon(
            painter = painterResource(id = R.drawable.back_svg),
            contentDescription = stringResource(id = R.string.go_back),
            modifier = Modifier
                .size(28.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // Only raises the exit confirmation flag and does not navigate here. The click
                    // shows no ripple because indication is null.
                    drawViewModel.showExitDialog = true
                },
            tint = textDefaultColor)

        val actionListSize = drawViewModel.drawActions.size
        val maxActionIndex = actionListSize - 1
        // Measured pixel height of the action column. It stays 0 until onGloballyPositioned below
        // reports a size, and writing it causes a recomposition that recomputes the gap.
        var actionListAreaSizeHeight by remember { mutableStateOf(0) }
        val maxInterval = 24f
        val maxIntervalPx = with(LocalDensity.current) {
            maxInterval.dp.toPx()
        }
        val totalActionIconSizePx = with(LocalDensity.current) {
            // Each action slot is counted as 42dp tall when working out how much height is left
            // for gaps.
            actionListSize * 42.dp.toPx()
        }

        // Spread the icons over the available height, capping the gap at maxInterval
        val spaceBetweenActionAreaSize = if (actionListAreaSizeHeight >= totalActionIconSizePx + maxIntervalPx * maxActionIndex) {
            maxInterval.dp
        } else if (maxActionIndex == 0) {
            0.dp
        } else {
            with(LocalDensity.current) { max(0f, actionListAreaSizeHeight - totalActionIconSizePx).toDp() }
                .div(maxActionIndex.toFloat())
        }
        // weight(1f) gives this column the height left under the back icon, which is what
        // onGloballyPositioned measures. spacedBy then centres the whole group vertically using
        // the computed gap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .onGloballyPositioned { coordinates ->
                    actionListAreaSizeHeight = coordinates.size.height
                },
            verticalArrangement = Arrangement.spacedBy(
                spaceBetweenActionAreaSize, Alignment.CenterVertically
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The order of these if blocks fixes the on-screen order of the buttons, whatever
            // order drawActions holds them in.
            if (drawViewModel.drawActions.contains(DrawActionItem.ADD_TEXT)) {
                // Passes the editor its input through sharedViewModel. In FREE mode tempArtwork is
                // the graffiti layer, and in other modes it is the generated artwork. The canvas
                // width and height are stored as well, all before navigateWithState opens the
                // text_editor route.
                DrawActionIconText(
                    text = stringResource(id = R.string.add_text_title),
                    iconRes = R.drawable.text_svg,
                    onClick = {
                        if (!drawViewModel.hasDoSomething) {
                            // The report is sent only while hasDoSomething is false, so it goes
                            // out once for whichever of text, sticker or image comes first.
                            // timeWaiting turns elapsed milliseconds into seconds, so 4500 ms
                            // after drawStartTimestamp gives 4.5.
                            ReportActivateCanvas(
                                tool = getToolProps(
                                    drawViewModel,
                                    paintBoardViewModel,
                                    canvasItemViewModel,
                                    sharedViewModel
                                ),
                                behaviour = "add_text",
                                timeWaiting = (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000f
                            )
                            drawViewModel.hasDoSomething = true
                        }
                        sharedViewModel.tempArtwork =
                            if (drawViewModel.generationState.generateStatus == GenerateStatus.FREE)
                                drawViewModel.generationState.graffiti else drawViewModel.generationState.artwork
                        sharedViewModel.canvasWidth = drawViewModel.canvasConfig.width
                        sharedViewModel.canvasHeight = drawViewModel.canvasConfig.height
                        navigateWithState(
                            "text_editor",
                            sharedViewModel,
                            drawViewModel,
                            paintBoardViewModel,
                            navController
                        )
                    },
                    enabled = !inProcessing
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.ADD_STICKER)) {
                // Uses the same flow as the text button, reporting add_sticker and navigating to
                // the sticker route with the same tempArtwork and canvas-size hand-off.
                DrawActionIconText(
                    text = stringResource(id = R.string.add_sticker),
                    iconRes = R.drawable.sticker_svg,
                    onClick = {
                        if (!drawViewModel.hasDoSomething) {
                            ReportActivateCanvas(
                                tool = getToolProps(
                                    drawViewModel,
                                    paintBoardViewModel,
                                    canvasItemViewModel,
                                    sharedViewModel
                                ),
                                behaviour = "add_sticker",
                                timeWaiting = (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000f
                            )
                            drawViewModel.hasDoSomething = true
                        }
                        sharedViewModel.tempArtwork =
                            if (drawViewModel.generationState.generateStatus == GenerateStatus.FREE)
                                drawViewModel.generationState.graffiti else drawViewModel.generationState.artwork
                        sharedViewModel.canvasWidth = drawViewModel.canvasConfig.width
                        sharedViewModel.canvasHeight = drawViewModel.canvasConfig.height
                        navigateWithState(
                            "sticker",
                            sharedViewModel,
                            drawViewModel,
                            paintBoardViewModel,
                            navController
                        )
                    },
                    enabled = !inProcessing
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.KEEP_BRUSH)) {
                // Inpainting needs a generated result, so this button stays disabled until
                // generationState.artwork is non-null and non-empty, in addition to the shared
                // processing check.
                DrawActionIconText(
                    text = stringResource(id = R.string.inpaint),
                    iconRes = R.drawable.keepbrush_svg,
                    onClick = {
                        drawViewModel.keepPainterSheetVisibleState = true
                    },
                    enabled = !inProcessing && drawViewModel.generationState.artwork?.isNotEmpty() == true
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.ADD_REFERENCE)) {
                DrawActionIconText(
                    text = stringResource(id = R.string.add_reference),
                    iconRes = R.drawable.ipref_svg,
                    onClick = {
                        drawViewModel.referenceSheetVisibleState = true
                    },
                    enabled = !inProcessing
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.GENERATE_MODE)) {
                // The defaults give the GLOBAL look, a green gradient with the freestyle title.
                // The when below overrides them for LOCAL and FREE, and any other status keeps
                // them. Both colours are later drawn at 20% alpha as a vertical gradient.
                var bgColor = Color(0xFFB7E1A0)
                var bgColor2 = Color(0xFF88DFB2)
                var title = stringResource(R.string.freestyle)
                var icon = R.drawable.global_generate_svg
                when (drawViewModel.generationState.generateStatus) {
                    GenerateStatus.LOCAL -> {
                        bgColor = Color(0xFF8AB2E7)
                        bgColor2 = Color(0xFF7F8BE3)
                        title = stringResource(R.string.inpaint_mode)
                        icon = R.drawable.local_generate_svg
                    }
                    GenerateStatus.FREE -> {
                        bgColor = Color(0xFFB9A0E1)
                        bgColor2 = Color(0xFFC688DF)
                        title = stringResource(R.string.doodle)
                        icon = R.drawable.random_paint_svg
                    }
                    else -> {}
                }

                // This button is gated by generateStatusEditable instead of inProcessing, so it
                // can remain enabled during processing when the view model allows it.
                DrawActionIconText(
                    text = title,
                    iconRes = icon,
                    onClick = {
                        when (drawViewModel.generationState.generateStatus) {
                            // Each tap advances the mode in a fixed cycle: GLOBAL to LOCAL, LOCAL
                            // to FREE, and FREE back to GLOBAL.
                            GenerateStatus.GLOBAL -> {
                                drawViewModel.generationState.generateStatus =
                                    GenerateStatus.LOCAL
                            }
                            GenerateStatus.LOCAL -> {
                                drawViewModel.generationState.generateStatus =
                                    GenerateStatus.FREE
                            }
                            GenerateStatus.FREE -> {
                                drawViewModel.generationState.generateStatus =
                                    GenerateStatus.GLOBAL
                            }
                        }
                        val status = when (drawViewModel.generationState.generateStatus) {
                            // Mapped after the switch, so the report carries the newly selected
                            // mode: LOCAL as Inpainting, FREE as FreeHand and GLOBAL as Drawing.
                            GenerateStatus.LOCAL -> GenerationStatus.Inpainting
                            GenerateStatus.FREE -> GenerationStatus.FreeHand
                            else -> GenerationStatus.Drawing
                        }
                        ReportSwitchGenerationStatus(
                            tool = getToolProps(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel),
                            generationStatus = status.name)
                    },
                    brush = Brush.verticalGradient(
                        colors = listOf(bgColor.copy(alpha = 0.2f), bgColor2.copy(alpha = 0.2f))
                    ),
                    enabled = drawViewModel.generateStatusEditable
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.ADD_IMAGE)) {
                // Unlike the one-time activation report, ReportAddBgImage is sent on every tap,
                // even when the gallery then stays closed.
                DrawActionIconText(
                    text = stringResource(id = R.string.canvas_import),
                    iconRes = R.drawable.import_image_svg,
                    onClick = {
                        if (!drawViewModel.hasDoSomething) {
                            ReportActivateCanvas(
                                tool = getToolProps(
                                    drawViewModel,
                                    paintBoardViewModel,
                                    canvasItemViewModel,
                                    sharedViewModel
                                ),
                                behaviour = "add_bg_image",
                                timeWaiting = (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000f
                            )
                            drawViewModel.hasDoSomething = true
                        }
                        ReportAddBgImage(
                            tool = getToolProps(
                                drawViewModel,
                                paintBoardViewModel,
                                canvasItemViewModel,
                                sharedViewModel
                            )
                        )
                        val isPrivacyDialogShowing = sharedViewModel.checkOppoMediaPrivacyDialog(10)
                        if (!isPrivacyDialogShowing) {
                            // The gallery opens only when the privacy check with argument 10
                            // returns false. When it returns true, this tap does nothing beyond
                            // the reports.
                            gallery.launch()
                        }
                    },
                    enabled = !inProcessing
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.SETTINGS)) {
                DrawActionIconText(
                    text = stringResource(id = R.string.more_functions),
                    iconRes = R.drawable.settings_svg,
                    onClick = {
                        drawViewModel.settingsSheetVisibleState = true
                    },
                    enabled = !inProcessing
                )
            }
            if (drawViewModel.drawActions.contains(DrawActionItem.UNDO)) {
                // undoCount rises on each undo before the board changes, and redo never lowers it,
                // so it counts undo taps rather than the net position in history. In both undo and
                // redo, checkRedoUndoStatus is called after the board operation. Their enabled
                // states come from uiState.isUndoable and uiState.isRedoable.
                DrawActionIconText(
                    text = stringResource(id = R.string.undo),
                    iconRes = R.drawable.undo_svg,
                    onClick = {
                        drawViewModel.undoCount++
                        paintBoardViewModel.undo()
                        checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                    },
                    enabled = drawViewModel.uiState.isUndoable && !inProcessing
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.REDO)) {
                DrawActionIconText(
                    text = stringResource(id = R.string.redo),
                    iconRes = R.drawable.redo_svg,
                    onClick = {
                        paintBoardViewModel.redo()
                        checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                    },
                    enabled = drawViewModel.uiState.isRedoable && !inProcessing
                )
            }

            if (drawViewModel.drawActions.contains(DrawActionItem.CLEAN)) {
                // Only opens the clear confirmation sheet and does not clear the canvas directly.
                DrawActionIconText(
                    text = stringResource(id = R.string.clear_canvas),
                    iconRes = R.drawable.delete_svg,
                    onClick = {
                        drawViewModel.clearSheetVisibleState = true
                    },
                    enabled = !inProcessing
                )
            }
        }
    }
}
