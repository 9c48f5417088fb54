/*
 * Shows the draw screen's bottom sheets based on visibility flags in DrawViewModel, and runs the
 * refine flow when RefineSheet is confirmed. Confirming sets a local refining flag. A
 * LaunchedEffect keyed on that flag then starts a coroutine that marks the view model busy, adds
 * an operation to the paint board, refreshes undo/redo status, stamps the seed, calls refineImage
 * and stores the returned image. The finally block clears the flag and reports the outcome and
 * duration. The paint board and draw view models come from SharedViewModel's saved instances when
 * present, otherwise from Hilt.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.track.ReportRefineWork
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.sheets.CanvasRatioSheet
import com.synelor.ducduc.ui.components.sheets.ClearSheet
import com.synelor.ducduc.ui.components.sheets.KeepPainterSheet
import com.synelor.ducduc.ui.components.sheets.PromptSheet
import com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel
import com.synelor.ducduc.ui.components.sheets.ReferenceImageSheet
import com.synelor.ducduc.ui.components.sheets.RefineSheet
import com.synelor.ducduc.ui.components.sheets.SettingsSheet
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import kotlinx.coroutines.launch

@Composable
fun SheetInitializer(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    // Only RefineSheet's onSure sets this and only the finally block clears it, so each
    // confirmation starts one run of the effect.
    var refining by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(refining) {
        // The effect also runs on first composition and when the flag drops back to false; those
        // runs do nothing.
        if (!refining) return@LaunchedEffect

        // The job lives in the composable's scope, not the effect's, so clearing refining in
        // finally restarts the effect without cancelling this job.
        coroutineScope.launch {
            val startTime = System.currentTimeMillis()
            var isSuccess = true

            try {
                // Skip when a refinement is already in progress
                if (!drawViewModel.uiState.isRefining) {
                    // Cleared both after a normal run and in the catch, so a thrown error does not
                    // leave later refinements skipped.
                    drawViewModel.uiState.isRefining = true

                    val canvasItem = paintBoardViewModel.addOtherOperation()
                    checkRedoUndoStatus(drawViewModel, paintBoardViewModel)

                    canvasItem.seed = drawViewModel.generationState.generateSeed

                    val resp = drawViewModel.refineImage()
                    if (resp != null) {
                        // A null response leaves the new canvas item without fresh artwork but
                        // still counts as success.
                        canvasItem.artwork = resp.image
                    }

                    drawViewModel.uiState.isRefining = false
                }
            } catch (e: Exception) {
                isSuccess = false
                drawViewModel.uiState.isRefining = false
            } finally {
                refining = false

                val endTime = System.currentTimeMillis()
                // Milliseconds to seconds, e.g. 2500 ms gives 2.5. A skipped run is still
                // reported, as a success with a near-zero duration.
                val duration = (endTime - startTime) / 1000f

                ReportRefineWork(
                    getToolProps(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel),
                    isSuccess,
                    duration
                )
            }
        }
    }

    val promptSheetViewModel = hiltViewModel<PromptSheetViewModel>()
    // This launch is issued on every recomposition, not only the first.
    promptSheetViewModel.viewModelScope.launch { promptSheetViewModel.fetchPrompts.start() }

    if (drawViewModel.promptSheetVisibleState)
        PromptSheet()

    if (drawViewModel.settingsSheetVisibleState)
        SettingsSheet(canvasViewModel = paintBoardViewModel, drawViewModel = drawViewModel)

    if (drawViewModel.canvasRatioSheetVisibleState)
        CanvasRatioSheet()

    if (drawViewModel.referenceSheetVisibleState)
        ReferenceImageSheet()

    if (drawViewModel.clearSheetVisibleState)
        ClearSheet()

    if (drawViewModel.keepPainterSheetVisibleState)
        KeepPainterSheet()

    if (drawViewModel.refineSheetVisibleState)
        RefineSheet(onSure = {
            refining = true
        })
}
