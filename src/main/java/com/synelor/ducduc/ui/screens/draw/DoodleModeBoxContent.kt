/*
 * Lays out the doodle screen inside a BoxWithConstraints. It places a canvas box sized from the
 * available width and the aspect ratio, pushed down by a computed spacer, and puts a row of tool
 * buttons below it. DoodleScreenContent builds a DoodleModeBoxContent from its arguments and runs
 * its invoke extension in the caller's scope. The canvas box writes its measured pixel size into
 * drawViewModel.canvasConfig, and the text and sticker buttons later copy that size into
 * sharedViewModel before navigating. The first use of text, sticker or import reports an
 * activation event, guarded by drawViewModel.hasDoSomething.
 */
package com.synelor.ducduc.ui.screens.draw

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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportActivateCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoard
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel

import kotlin.math.abs

import unnamed.GalleryLauncherWrapper

/**
 * Holds the screen's view models, the navigation controller and the gallery launcher, so the
 * layout code in invoke can reach them without passing them through each nested call.
 */
class DoodleModeBoxContent(
    private val aspectRatio: Float?,
    private val drawViewModel: DrawViewModel,
    private val canvasViewModel: PaintBoardViewModel,
    private val canvasItemViewModel: CanvasItemViewModel,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val galleryLauncher: GalleryLauncherWrapper,
) {

    /**
     * Declared as an operator member extension on BoxWithConstraintsScope, so a call needs both a
     * DoodleModeBoxContent instance and a constraints scope; maxWidth below comes from that scope.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // A null ratio falls back to 1, which gives a square canvas.
        val aspectRatio = this@DoodleModeBoxContent.aspectRatio ?: 1f
        // The ratio is width over height. With maxWidth 360.dp and ratio 0.75 the canvas is 360 by
        // 480 dp; with ratio 1 it is 360 by 360.
        val canvas = DpSize(maxWidth, maxWidth.div(aspectRatio))
        // top spacing grows with the distance of the aspect ratio from 0.75
        val offset = canvas.width * abs(0.75f - aspectRatio)
        // Vertical centering applies to the whole stack of spacer, canvas, gap and tool row, so a
        // larger offset moves the block as a unit rather than pinning the canvas to the top.
        Column(
            modifier = Modifier.fillMaxSize().align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Spacer box of height offset. At 360.dp width, ratio 1 and ratio 0.5 both give 0.25 ×
            // 360 = 90.dp, while ratio 0.75 gives 0.
            Box(
                modifier = Modifier.fillMaxWidth().height(offset)
            ) {}
            Box(
                modifier = Modifier.size(canvas).onGloballyPositioned {
                    drawViewModel.canvasConfig.width = it.size.width
                    drawViewModel.canvasConfig.height = it.size.height
                }
            ) {
                // paint canvas
                PaintBoard()
                // Composed after PaintBoard, so stickers and text are drawn over the painting.
                StickerAndTextArtwork()
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                // draw bottom
                DrawActionIconText(
                    text = stringResource(R.string.add_text_title),
                    iconRes = R.drawable.text_svg,
                    onClick = {
                        if (!drawViewModel.hasDoSomething) {
                            // Reported only while hasDoSomething is false, with the seconds
                            // elapsed since drawStartTimestamp; for example, 2500 ms gives 2.5f.
                            ReportActivateCanvas(
                                getToolProps(
                                    drawViewModel,
                                    canvasViewModel,
                                    canvasItemViewModel,
                                    sharedViewModel
                                ), "add_text",
                                (System.currentTimeMillis() - drawViewModel.drawStartTimestamp).div(1_000.0f)
                            )
                            // Setting the flag stops later text, sticker or import taps from
                            // reporting again; undo, redo and clear never read or set it.
                            drawViewModel.hasDoSomething = true
                        }
                        sharedViewModel.tempArtwork = drawViewModel.generationState.allContent
                        sharedViewModel.canvasWidth = drawViewModel.canvasConfig.width
                        sharedViewModel.canvasHeight = drawViewModel.canvasConfig.height
                        navigateWithState(
                            "text_editor", sharedViewModel, drawViewModel, canvasViewModel, navController
                        )
                    },
                    enabled = true
                )
                // Follows the same flow as the text button but uses the "add_sticker" event and
                // the "sticker" route. The current artwork and canvas pixel size are copied into
                // sharedViewModel before navigateWithState.
                DrawActionIconText(
                    text = stringResource(R.string.add_sticker),
                    R.drawable.sticker_svg,
                    onClick = {
                        if (!drawViewModel.hasDoSomething) {
                            ReportActivateCanvas(
                                getToolProps(
                                    drawViewModel,
                                    canvasViewModel,
                                    canvasItemViewModel,
                                    sharedViewModel
                                ), "add_sticker",
                                (System.currentTimeMillis() - drawViewModel.drawStartTimestamp).div(1_000.0f)
                            )
                            drawViewModel.hasDoSomething = true
                        }
                        sharedViewModel.tempArtwork = drawViewModel.generationState.allContent
                        sharedViewModel.canvasWidth = drawViewModel.canvasConfig.width
                        sharedViewModel.canvasHeight = drawViewModel.canvasConfig.height
                        navigateWithState(
                            "sticker", sharedViewModel, drawViewModel, canvasViewModel, navController
                        )
                    },
                    enabled = true
                )
                // Shown with a faint vertical gradient, always disabled and given no onClick.
                DrawActionIconText(
                    text = stringResource(R.string.doodle),
                    iconRes = R.drawable.random_paint_svg,
                    brush = Brush.verticalGradient(
                        listOf(Color(0xFFB9A0E1).copy(alpha = 0.2f), Color(0xFFC688DF).copy(alpha = 0.2f))
                    ),
                    enabled = false
                )
                // Disabled while publishing; unlike the text and sticker tools, it opens the
                // gallery in place instead of navigating.
                DrawActionIconText(
                    text = stringResource(R.string.canvas_import),
                    R.drawable.import_image_svg,
                    enabled = !drawViewModel.isPublishing,
                    onClick = {
                        if (!drawViewModel.hasDoSomething) {
                            // Tagged "add_bg_image". Afterwards the gallery opens only when the
                            // sharedViewModel dialog check that follows returns false.
                            ReportActivateCanvas(
                                getToolProps(
                                    drawViewModel,
                                    canvasViewModel,
                                    canvasItemViewModel,
                                    sharedViewModel
                                ), "add_bg_image",
                                (System.currentTimeMillis() - drawViewModel.drawStartTimestamp).div(1_000.0f)
                            )
                            drawViewModel.hasDoSomething = true
                        }
                        if (!sharedViewModel.checkOppoMediaPrivacyDialog(8)) galleryLauncher.launch()
                    }
                )
                // Undo counts each press in drawViewModel.undoCount before delegating to the
                // board; redo and clear keep no such count.
                DrawActionIconText(
                    text = stringResource(R.string.undo),
                    R.drawable.undo_svg,
                    enabled = drawViewModel.uiState.isUndoable && !drawViewModel.isPublishing,
                    onClick = {
                        drawViewModel.undoCount += 1
                        canvasViewModel.undo()
                        checkRedoUndoStatus(drawViewModel, canvasViewModel)
                    }
                )
                // Enabled only when uiState reports something to redo and no publish is running.
                DrawActionIconText(
                    text = stringResource(R.string.redo),
                    R.drawable.redo_svg,
                    enabled = drawViewModel.uiState.isRedoable && !drawViewModel.isPublishing,
                    onClick = {
                        canvasViewModel.redo()
                        checkRedoUndoStatus(drawViewModel, canvasViewModel)
                    }
                )
                // Clear reuses isUndoable for its enabled state, so it is available exactly when
                // undo is. It is followed by the same checkRedoUndoStatus call as undo and redo.
                DrawActionIconText(
                    text = stringResource(R.string.clear_canvas),
                    R.drawable.delete_svg,
                    enabled = drawViewModel.uiState.isUndoable && !drawViewModel.isPublishing,
                    onClick = {
                        canvasViewModel.clean()
                        checkRedoUndoStatus(drawViewModel, canvasViewModel)
                    }
                )
            }
        }
    }

}

/**
 * 涂鸦页的主体：按比例放置画板，其下是操作栏
 */
@Composable
fun BoxWithConstraintsScope.DoodleScreenContent(
    aspectRatio: Float?,
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    galleryLauncher: GalleryLauncherWrapper,
) {
    // A new DoodleModeBoxContent is created on every recomposition; it holds nothing beyond the
    // references passed in.
    val content = DoodleModeBoxContent(
        aspectRatio, drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel, navController, galleryLauncher
    )
    // with supplies the instance as dispatch receiver, while this function's
    // BoxWithConstraintsScope supplies the extension receiver that the member extension invoke
    // also requires.
    with(content) { invoke() }
}
