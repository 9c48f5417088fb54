/*
 * Shows the drawing screen's vertical toolbar of icon buttons. Most buttons only set a
 * sheet-visibility flag on the draw view model. The others open the system content picker for a
 * background image, step the paint board's history back or forward, or start a refine. Every
 * button reads one shared disabled flag. A refine adds an operation record to the paint board and
 * refreshes the undo/redo status. It copies the current seed onto the record, then runs
 * refineArtwork on an IO coroutine. That coroutine writes the result into the record and clears
 * the refining lock.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomIconButton
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel
import com.synelor.ducduc.ui.components.board.OperationRecord
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The paint board and draw view models come from the instances saved on sharedViewModel, and
 * hiltViewModel is used only when the saved one is null. The background-image editor view model
 * always comes from hiltViewModel.
 */
@Composable
fun DrawActions(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel
        ?: hiltViewModel(),
    bgImageEditorViewModel: BgImageEditorViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel()
) {
    // This scope is bound to the composition, so a refine launched from it is cancelled if
    // DrawActions leaves composition; refineArtwork still clears isRefining in its finally block.
    val scope = rememberCoroutineScope()

    // GetContent yields a nullable Uri, which is null when the user backs out of the picker. It is
    // handed on unchanged, together with the paint board's current canvas width and height.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
        bgImageEditorViewModel.handleImageSelection(
            it,
            paintBoardViewModel.canvasWidth,
            paintBoardViewModel.canvasHeight
        )
    }

    // Actions are locked while refining or while a background image is being edited
    val disabled =
        (drawViewModel.uiState.isRefining || (bgImageEditorViewModel.backgroundImageToolbarVisibleState && bgImageEditorViewModel.selectedImageUri != null))

    // SpaceAround spreads the nine items evenly down the column's full height.
    LazyColumn(
        modifier = Modifier
            .width(drawActionWidth)
            .fillMaxSize(),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            CustomIconButton(
                onClick = {
                    drawViewModel.exportSheetVisibleState = true
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.download),
                    contentDescription = stringResource(R.string.export_sheet_title),
                    tint = LocalContentColor.current
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    if (!drawViewModel.generationState.artwork.isNullOrEmpty()) {
                        // Setting this first makes disabled true on the next composition, so every
                        // button, undo and redo included, stays locked until refineArtwork resets
                        // the flag.
                        drawViewModel.uiState.isRefining = true
                        // The returned record becomes a history entry now, before any result
                        // exists. The refined image is written into this same object later, so
                        // undo and redo see it once it arrives.
                        val artwork = paintBoardViewModel.addOtherOperation()
                        // This is called after each history change in this file (add, undo, redo),
                        // and undo and redo read isUndoable and isRedoable to decide whether they
                        // are enabled.
                        checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                        // The seed is copied synchronously, before the coroutine starts, so the
                        // record keeps the seed that was current at click time.
                        artwork.seed = drawViewModel.generationState.generateSeed
                        // The request runs on the IO dispatcher, so the record and the isRefining
                        // flag are written from a background thread.
                        scope.launch(Dispatchers.IO) {
                            refineArtwork(drawViewModel, artwork)
                        }
                    }
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.create_artwork),
                    contentDescription = stringResource(R.string.refine_artwork),
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    drawViewModel.keepPainterSheetVisibleState = true
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.paint),
                    contentDescription = stringResource(R.string.keep_painter_sheet_title)
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    drawViewModel.promptSheetVisibleState = true
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.magic_pen),
                    contentDescription = stringResource(R.string.prompt_sheet_title)
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    drawViewModel.referenceSheetVisibleState = true
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.image_add),
                    contentDescription = stringResource(R.string.reference_sheet_title)
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    launcher.launch("image/*")
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.image_border),
                    contentDescription = stringResource(R.string.select_background_button_description)
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    drawViewModel.settingsSheetVisibleState = true
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.settings),
                    contentDescription = stringResource(R.string.settings_sheet_title)
                )
            }
        }
        // Undo is enabled only when the history allows it and nothing is locked. For example,
        // while isRefining is true it stays disabled even if isUndoable is true.
        item {
            CustomIconButton(
                onClick = {
                    paintBoardViewModel.undo()
                    checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                },
                enabled = drawViewModel.uiState.isUndoable && !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.undo),
                    contentDescription = stringResource(R.string.undo),
                )
            }
        }
        item {
            CustomIconButton(
                onClick = {
                    paintBoardViewModel.redo()
                    checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                },
                enabled = drawViewModel.uiState.isRedoable && !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.redo),
                    contentDescription = stringResource(R.string.redo),
                )
            }
        }
        // This button only opens the clear confirmation sheet; nothing is erased here. The error
        // tint marks it as destructive.
        item {
            CustomIconButton(
                onClick = {
                    drawViewModel.clearSheetVisibleState = true
                },
                enabled = !disabled
            ) {
                Icon(
                    modifier = Modifier
                        .drawAction(),
                    painter = painterResource(id = R.drawable.broom),
                    tint = MaterialTheme.colorScheme.error,
                    contentDescription = stringResource(R.string.clear_sheet_warning)
                )
            }
        }
    }
}

/**
 * Appends a fixed 45 by 45 dp size after whatever modifiers came before, giving every toolbar icon
 * the same square.
 */
fun Modifier.drawAction() = this.then(Modifier.size(45.dp, 45.dp))

/**
 * The paint board view model is built directly with its no-argument constructor, while the other
 * two come from hiltViewModel. SharedViewModel still falls back to its hiltViewModel default.
 */
@Preview(showBackground = true)
@Composable
fun PreviewDrawActions() {
    val paintBoardViewModel = PaintBoardViewModel()
    val drawViewModel = hiltViewModel<DrawViewModel>()
    val bgImageEditorViewModel = hiltViewModel<BgImageEditorViewModel>()

    DrawActions(
        paintBoardViewModel = paintBoardViewModel,
        bgImageEditorViewModel = bgImageEditorViewModel,
        drawViewModel = drawViewModel
    )
}

/**
 * 美化当前作品：结果记到传入的操作记录上，撤销 / 重做时据此恢复；结束后解除美化锁定。
 */
suspend fun refineArtwork(drawViewModel: DrawViewModel, artwork: OperationRecord) {
    // The finally block clears the refining lock whether refineImage returns, throws or is
    // cancelled, and an exception still propagates to the caller.
    try {
        val response = drawViewModel.refineImage()
        // A null response leaves the record's artwork as it was, so the history entry keeps its
        // earlier image.
        if (response != null) {
            // The refined image is stored on the record, not passed back to the caller, so the
            // history entry itself carries the result.
            artwork.artwork = response.image
        }
    } finally {
        drawViewModel.uiState.isRefining = false
    }
}
