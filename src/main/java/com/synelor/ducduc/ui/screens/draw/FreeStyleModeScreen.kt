/*
 * Builds the free-style drawing screen. It lays out a paint board with a drawing toolbar and a
 * background-image toolbar, plus a translucent image preview that follows a drag. It also connects
 * the paint board's save, undo, redo and clean callbacks to the generation state in DrawViewModel.
 * Each save starts a capture-and-generate run in a coroutine. An isGenerating lock and an isDirty
 * flag make saves that arrive during a run collapse into a single rerun. Undo and redo both
 * restore artwork and seed from an OperationRecord, and clean wipes the generation inputs and the
 * canvas items.
 */
package com.synelor.ducduc.ui.screens.draw

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.track.ReportActivateCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.OperationRecord
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Default parameters are evaluated in order, so sharedViewModel is resolved first. The paint board
 * and draw view models then reuse the instances cached on it, and Hilt is asked only when those
 * are null.
 */
@Composable
fun FreeStyleModeScreen(
    navController: NavController,
    extraFloat: Dp,
    enabled: Boolean,
    scale: Float = 1.0f,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
) {

    // 获取 Context 和协程作用域
    val context = LocalContext.current
    // This scope is captured by savedCallback, so generation jobs started by onSave are cancelled
    // when this screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // 用于跟踪preview显示状态
    var showPreview by remember { mutableStateOf(false) }
    // The preview is centred on dragOffset plus anchorOffset; see the worked example at the offset
    // calculation below.
    var anchorOffset by remember { mutableStateOf(Offset.Zero) } // accurate touch offset
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var touchOffset by remember { mutableStateOf(Offset.Zero) } // The offset of touch point in overlay coordinates
    var canvasSize by remember { mutableStateOf(Size.Zero) } // The size of canvas
    var showPlusIcon by remember { mutableStateOf(false) }
    var startOffset by remember { mutableStateOf(Offset.Zero) }

    // scale is forwarded as the aspect ratio, and the publish kind is fixed to FreeStyle for this
    // screen.
    InitPostEffect(
        navController,
        drawViewModel,
        sharedViewModel,
        paintBoardViewModel,
        PublishKind.FreeStyle,
        enabled,
        aspectRatio = scale
    )

    // Keyed on paintBoardViewModel, so the four callbacks are installed again if a different board
    // instance is supplied. Each lambda captures this composition's scope and view models.
    LaunchedEffect(paintBoardViewModel) {
        paintBoardViewModel.savedCallback = { width, height ->
            onSave(
                drawViewModel,
                paintBoardViewModel,
                canvasItemViewModel,
                sharedViewModel,
                coroutineScope,
                width,
                height
            )
        }
        // Redo and undo share one handler, because each passes the record whose state should
        // become current.
        paintBoardViewModel.redoCallback = { record -> onRedo(drawViewModel, record) }
        paintBoardViewModel.undoCallback = { record -> onUndo(drawViewModel, record) }
        paintBoardViewModel.cleanedCallback = { onClean(drawViewModel, canvasItemViewModel) }
    }

    // The board row takes all height left over after the toolbar box. Inside it, the board takes
    // the width that remains after the fixed spacer.
    Column(
        modifier = drawScreenBasicModifier,
        verticalArrangement =  Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            BoxWithConstraints (
                modifier = Modifier.weight(1f)
            ){
                FreeStyleModeBoxContent(
                    paintBoardViewModel = paintBoardViewModel,
                    context = context,
                    canvasItemViewModel = canvasItemViewModel,
                    coroutineScope = coroutineScope,
                    controller = navController,
                    drawViewModel = drawViewModel,
                    showPreview = showPreview,
                    bitmap = bitmap,
                    touchOffset = touchOffset,
                    anchorOffset = anchorOffset,
                    dragOffset = dragOffset,
                    sharedViewModel = sharedViewModel,
                    canvasSize = canvasSize,
                    startOffset = startOffset,
                    showPlusIcon = showPlusIcon
                )
            }
            Spacer(modifier = Modifier.width(spaceWidth))
        }
        // Both toolbars are placed in the same box at TopStart, so they occupy the same area and
        // draw on top of each other.
        Box(
            modifier = BaseToolBarModifier,
            contentAlignment = Alignment.TopStart
        ){
            DrawToolbar()
            BackgroundImageToolbar()
        }
    }

    // Image that follows finger
    if (showPreview && bitmap!=null) {
        // The size is converted from dp to pixels so it can be mixed with the pixel offsets. For
        // example, at density 2.0 it is 400 px, and half of that is 200.
        val bitmapSize = with(LocalDensity.current) { 200.dp.toPx() }
        Box(
            modifier = Modifier
                .offset {
                    // With dragOffset (100,300), anchorOffset (50,50) and bitmapSize 400, the
                    // result is x = 150 − 200 = −50 and y = 300 − 100 + 50 − 200 = 50. This
                    // centres the image on the touch point and lifts it 100 raw pixels, not dp,
                    // above the finger.
                    IntOffset((dragOffset.x + anchorOffset.x - (bitmapSize / 2)).roundToInt(), (dragOffset.y - 100 + anchorOffset.y - (bitmapSize / 2)).roundToInt())
                }
                .zIndex(10f)
                .size(200.dp)
                .graphicsLayer(
                    alpha = 0.7f
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Fit keeps the bitmap's aspect ratio inside the 200 dp square. The enclosing check
            // guarantees bitmap is non-null during this composition.
            Image(
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                contentDescription = "image",
                bitmap = bitmap!!.asImageBitmap()
            )
            // A green "+" badge is pinned to the preview's bottom-right corner.
            if (showPlusIcon){
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(24.dp)
                        .background(Color.Green, shape = CircleShape),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = "+",
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    SheetInitializer()
    StateObserver()
    RemixInputArea(drawViewModel, navController)
}

/**
 * Called by the board with the captured bitmap size. The width and height are only passed on to
 * reruns here. The order is: sync undo/redo status, report the first activity once, then take the
 * lock.
 */
private fun onSave(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    coroutineScope: CoroutineScope,
    bitmapWidth: Int,
    bitmapHeight: Int
) {
    checkRedoUndoStatus(drawViewModel, canvasViewModel)

    // Report canvas activation for tracking
    if (!drawViewModel.hasDoSomething) {
        // timeWaiting is in seconds as a float; for example, 4500 ms since drawStartTimestamp
        // gives 4.5.
        ReportActivateCanvas(
            tool = getToolProps(drawViewModel,canvasViewModel,canvasItemViewModel,sharedViewModel),
            behaviour = "draw",
            timeWaiting = (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000.0f
        )
        drawViewModel.hasDoSomething = true
    }

    // While a run is in progress, repeated saves only set the dirty flag. Any number of them
    // therefore results in exactly one rerun after the current run ends.
    if (drawViewModel.uiState.isGenerating) {
        drawViewModel.uiState.isDirty = true
        Timber.tag("capture").i("set it dirty")
        return // Exit if an operation is already in progress
    }

    // Set the lock
    drawViewModel.uiState.isGenerating = true

    // Run the capture and generation on the IO dispatcher; the lock and dirty flag stay on the main thread
    coroutineScope.launch {
        try {
            // Read before switching dispatcher. captureAndProcessImage receives true whenever the
            // status is anything other than FREE.
            val isFree = drawViewModel.generationState.generateStatus == GenerateStatus.FREE
            withContext(Dispatchers.IO) {
                captureAndProcessImage(
                    canvasViewModel, drawViewModel, canvasItemViewModel, sharedViewModel, !isFree
                )
            }

            // Reset the lock after generation is complete
            drawViewModel.uiState.isGenerating = false
            // Check if another generation was requested while this one was running
            if (drawViewModel.uiState.isDirty && !drawViewModel.isProcessingExit) {
                // If so, reset the flag and start a new generation
                Timber.tag("generate").i("Dirty! need to regenerate")
                // The flag is cleared before recursing, so the rerun repeats only if yet another
                // save arrives while it runs. Because isGenerating is already false, the recursive
                // call takes the lock again instead of returning early.
                drawViewModel.uiState.isDirty = false
                onSave(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel, coroutineScope, bitmapWidth, bitmapHeight)
            }
        } catch (e: Exception) {
            // Reset the lock if an error occurs
            drawViewModel.uiState.isGenerating = false
            // The lock is released first, so a failed run does not block all later saves.
            Timber.tag("generate").e("Generate error ${e.message}")
            // A CancellationException means the scope is being torn down, so no rerun is started.
            // isProcessingExit likewise suppresses reruns while the screen is exiting.
            if (e !is CancellationException && drawViewModel.uiState.isDirty && !drawViewModel.isProcessingExit) {
                drawViewModel.uiState.isDirty = false
                onSave(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel, coroutineScope, bitmapWidth, bitmapHeight)
            }
        }
    }
}

/**
 * Shared by undo and redo. needGenerate is set to false before the state is restored. A null
 * record clears the artwork. A non-null record overwrites only the fields it actually holds: for
 * example, a record with a seed but no artwork keeps the current artwork and replaces only
 * generateSeed.
 */
private fun onRedo(
    drawViewModel: DrawViewModel,
    recoveredRecord: OperationRecord?,
) {
    drawViewModel.generationState.needGenerate = false
    if (recoveredRecord == null) {
        drawViewModel.generationState.artwork = null
    } else {
        if (recoveredRecord.artwork != null) {
            drawViewModel.generationState.artwork = recoveredRecord.artwork
        }
        if (recoveredRecord.seed != null) drawViewModel.generationState.generateSeed = recoveredRecord.seed!!
    }
}

/**
 * Undo applies exactly the same restoration as redo, using the previous record.
 */
private fun onUndo(
    drawViewModel: DrawViewModel,
    previousRecord: OperationRecord?,
) {
    onRedo(drawViewModel,previousRecord)
}

/**
 * Clears the artwork, the stroke, the graffiti and the stroke mask, and removes all canvas items.
 * generateSeed and needGenerate are left as they are.
 */
private fun onClean(drawViewModel: DrawViewModel, canvasItemViewModel: CanvasItemViewModel) {
    drawViewModel.generationState.artwork = null
    drawViewModel.generationState.stroke = null
    drawViewModel.generationState.graffiti = null
    drawViewModel.generationState.strokeMask = null
    canvasItemViewModel.clearItems()
}
