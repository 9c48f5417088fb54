/*
 * Hosts the doodle drawing screen: it connects the paint board's save, redo, undo and clean
 * callbacks to private handlers, pushes brush settings into the paint board, and lays out the back
 * button, publish button, canvas content, toolbars and input area. Saves, redos and undos all end
 * in onSave, which captures the canvas, uploads two images, stores the returned paths and reports
 * the stroke. uiState.isReportingStroke makes sure only one upload runs at a time. isDirty records
 * saves that arrive during an upload, so that one more pass runs once it finishes.
 * DrawActionIconText is a reusable icon-over-label button with a disabled look, shown in a
 * preview.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportActivateCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel
import com.synelor.ducduc.ui.components.board.OperationRecord
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.rememberGalleryLauncher

/**
 * Log tag used for the error line in onSave when uploading or reporting fails.
 */
private const val tag = "DoodleScreen"

/**
 * The default arguments prefer the paint board and draw view models kept on SharedViewModel and
 * only fall back to new Hilt instances when those are null, so existing canvas and draw state is
 * reused when present.
 */
@Composable
fun DoodleScreen(
    navController: NavController,
    topPadding: Dp,
    postEffectParam: Float?,
    imageUri: Uri?,
    enabled: Boolean,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel
        ?: hiltViewModel<PaintBoardViewModel>(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel<DrawViewModel>(),
    bgImageEditorViewModel: BgImageEditorViewModel = hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    // Coroutines launched through this scope by onSave are cancelled when DoodleScreen leaves
    // composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    InitPostEffect(
        navController,
        drawViewModel,
        sharedViewModel,
        paintBoardViewModel,
        PublishKind.Doodle,
        enabled,
        imageUri,
        postEffectParam
    )

    // Keyed on the paint board instance, so the four callbacks are installed once per instance;
    // the lambdas capture this composition's scope and context.
    LaunchedEffect(paintBoardViewModel) {
        paintBoardViewModel.savedCallback = { width, height ->
            onSave(
                drawViewModel,
                paintBoardViewModel,
                canvasItemViewModel,
                sharedViewModel,
                scope,
                context,
                width,
                height
            )
        }
        paintBoardViewModel.redoCallback = { action ->
            onRedo(
                drawViewModel,
                paintBoardViewModel,
                canvasItemViewModel,
                sharedViewModel,
                scope,
                context,
                action
            )
        }
        // Undo goes through onUndo, then onRedo, then onSave, so it uploads and reports exactly
        // like a save; the action record is not used.
        paintBoardViewModel.undoCallback = { action ->
            onUndo(
                drawViewModel,
                paintBoardViewModel,
                canvasItemViewModel,
                sharedViewModel,
                scope,
                context,
                action
            )
        }
        // Clearing the canvas only resets generation state and canvas items; nothing is uploaded
        // or reported.
        paintBoardViewModel.cleanedCallback = {
            onClean(drawViewModel, canvasItemViewModel)
        }
    }

    // image picker, using unnamed lib
    val imagePicker = rememberGalleryLauncher(onResult = { uri ->
        bgImageEditorViewModel.handleImageSelection(
            uri,
            paintBoardViewModel.canvasWidth,
            paintBoardViewModel.canvasHeight
        )
    })

    // detect brush changes
    val color = drawViewModel.brushState.color
    val strokeWidth = drawViewModel.brushState.strokeWidth
    val brushType = drawViewModel.brushState.brushType
    // Any change to color, width or type re-applies all three settings to the paint board, reading
    // the current brushState values inside the effect.
    LaunchedEffect(color, strokeWidth, brushType) {
        paintBoardViewModel.changeBrushType(drawViewModel.brushState.brushType)
        paintBoardViewModel.changeStrokeColor(drawViewModel.brushState.color)
        paintBoardViewModel.changeStrokeWidth(drawViewModel.brushState.strokeWidth)
    }

    Box(
        modifier = drawScreenBasicModifier.padding(top = topPadding),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .height(50.dp)
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With indication set to null, tapping the back icon shows no ripple.
                val interactionSource = remember {
                    MutableInteractionSource()
                }
                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                navController.navigateUp()
                            }
                        ),
                    painter = painterResource(R.drawable.back_icon),
                    contentDescription = null,
                )
                PublishButton(
                    navController,
                    drawViewModel,
                    paintBoardViewModel,
                    iconSize = 28.dp,
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    borderGradientStartColor = Color(0xFFE4FFD8).copy(alpha = 0.6f),
                    borderGradientEndColor = Color(0xFFCDFFE0).copy(alpha = 0.6f),
                    bgGradientStartColor = Color(0xFF73DB3A),
                    bgGradientEndColor = Color(0xFF34D381),
                    strokeColor = Color.Transparent,
                    textShadowColor = Color.Transparent
                )
            }

            // main display
            BoxWithConstraints(
                modifier = Modifier.weight(1f)
            ) {
                // The canvas area gets weight(1f), so it takes whatever height is left after the
                // 50dp top row and the toolbar box.
                DoodleScreenContent(
                    postEffectParam,
                    drawViewModel,
                    paintBoardViewModel,
                    canvasItemViewModel,
                    sharedViewModel,
                    navController,
                    imagePicker
                )
            }

            // Both toolbars are placed in the same Box, so they overlap at the top-left; the one
            // declared later draws above the other.
            Box(
                modifier = BaseToolBarModifier
            ) {
                DrawToolbar()
                BackgroundImageToolbar()
            }
        }
    }

    // input area
    RemixInputArea(drawViewModel, navController)
}

/**
 * width and height are only passed on to the dirty re-run, never read directly; the saved image
 * comes from captureAndProcessImage.
 */
private fun onSave(
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    scope: CoroutineScope,
    context: Context,
    width: Int,
    height: Int
) {
    checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
    // The activation report fires only on the first save, with elapsed seconds as a float, e.g.
    // 4500 ms since drawStartTimestamp gives 4.5.
    if (!drawViewModel.hasDoSomething) {
        ReportActivateCanvas(
            getToolProps(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel),
            "draw",
            (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000.0f
        )
        drawViewModel.hasDoSomething = true
    }
    // report canvas stroke on data saved
    // if it not reporting -> report it
    if (!drawViewModel.uiState.isReportingStroke) {
        // The flag is set before the coroutine starts, so a save that arrives while this upload is
        // running takes the else branch and only marks the canvas dirty.
        drawViewModel.uiState.isReportingStroke = true
        // Capture, upload and reporting run on the IO dispatcher, off the main thread.
        scope.launch(Dispatchers.IO) {
            try {
                captureAndProcessImage(
                    paintBoardViewModel, drawViewModel, canvasItemViewModel, sharedViewModel, false
                )
                // The keys sent are the keys read back, so each returned entry is the uploaded
                // path for allContent or graffiti.
                val result = sharedViewModel.uploadImages(
                    mapOf(
                        "artworkPath" to drawViewModel.generationState.allContent,
                        "graffitiPath" to drawViewModel.generationState.graffiti
                    ), context
                )
                // A missing path or an exit in progress throws to the catch block, which clears
                // the flag without a retry or report.
                if (result["graffitiPath"] == null || result["artworkPath"] == null || drawViewModel.isProcessingExit) {
                    throw Exception("upload paths error")
                }
                drawViewModel.canvasImagePathState.artworkPath =
                    result["artworkPath"] as String
                drawViewModel.canvasImagePathState.graffitiPath =
                    result["graffitiPath"] as String

                // reportStroke runs after both canvasImagePathState paths are set from this
                // upload.
                val id = drawViewModel.reportStroke(PublishKind.Doodle)
                println("ID is $id")
                // The flag reset and the dirty check run on the main dispatcher, and any re-run
                // starts from there.
                withContext(Dispatchers.Main) {
                    drawViewModel.uiState.isReportingStroke = false
                    if (drawViewModel.uiState.isDirty && !drawViewModel.isProcessingExit) {
                        Timber.tag("generate").i("Dirty! need to regenerate")
                        drawViewModel.uiState.isDirty = false
                        // One re-run covers every save marked dirty during the upload, e.g. three
                        // strokes finished mid-upload trigger a single new capture of the latest
                        // canvas.
                        onSave(
                            drawViewModel,
                            paintBoardViewModel,
                            canvasItemViewModel,
                            sharedViewModel,
                            scope,
                            context,
                            width = width,
                            height = height
                        )
                    }
                }
            } catch (e: Exception) {
                // On failure isDirty is left as it is and no re-run starts; the next save begins a
                // fresh upload because the flag is now false.
                drawViewModel.uiState.isReportingStroke = false
                Timber.tag(tag).e("Report stroke error ${e.message}")
            }
        }
    } else {
        // make dirty when drawing
        // when the saved finish and dirty was true -> retry
        drawViewModel.uiState.isDirty = true
    }
}

/**
 * Ignores the action and re-saves using canvasConfig dimensions instead of sizes from the board
 * callback.
 */
private fun onRedo(
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    scope: CoroutineScope,
    context: Context,
    action: OperationRecord?
) {
    onSave(
        drawViewModel,
        paintBoardViewModel,
        canvasItemViewModel,
        sharedViewModel,
        scope,
        context,
        width = drawViewModel.canvasConfig.width,
        height = drawViewModel.canvasConfig.height
    )
}

/**
 * Delegates to onRedo, so undo and redo behave identically: a full re-capture and upload of the
 * current canvas.
 */
private fun onUndo(
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    scope: CoroutineScope,
    context: Context,
    action: OperationRecord?
) {
    onRedo(
        drawViewModel,
        paintBoardViewModel,
        canvasItemViewModel,
        sharedViewModel,
        scope,
        context,
        action
    )
}

/**
 * Drops stroke, artwork and graffiti and clears canvas items; isReportingStroke and isDirty are
 * not touched, so an upload already running still finishes.
 */
private fun onClean(drawViewModel: DrawViewModel, canvasItemViewModel: CanvasItemViewModel) {
    drawViewModel.generationState.stroke = null
    drawViewModel.generationState.artwork = null
    drawViewModel.generationState.graffiti = null
    canvasItemViewModel.clearItems()
}

/**
 * When disabled, clicks are ignored and the icon and label are drawn faded; a null onClick also
 * makes taps do nothing.
 */
@Composable
fun DrawActionIconText(
    text: String,
    iconRes: Int,
    onClick: (() -> Unit)? = null,
    // if needs use with gradient
    brush: Brush? = null,
    enabled: Boolean = true
) {
    val interactionSource = remember {
        MutableInteractionSource()
    }
    // One color tints both icon and text: full alpha when enabled, 0.6 when disabled.
    val textColor = textDefaultColor.copy(alpha = if (enabled) 1f else 0.6f)
    Column(
        modifier = Modifier.clickable(interactionSource, indication = null, onClick = {
            if (enabled && onClick != null) {
                onClick()
            }
        }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 28dp rounded container with the optional gradient behind a centered 24dp icon leaves a
        // 2dp margin on each side where the brush shows.
        Box(
            Modifier
                // container
                .size(28.dp)
                .clip(radiusAllShape)
                .then(if (brush == null) Modifier.background(Color.Transparent) else Modifier.background(brush))
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = text,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                tint = textColor
            )
        }
        // text
        Text(
            text = text,
            color = textColor,
            fontSize = 8.sp,
            fontFamily = sourceHanRegular,
            lineHeight = 12.sp
        )
    }
}

/**
 * Preview with no onClick, so tapping the rendered button has no effect.
 */
@Preview
@Composable
fun DrawActionIconTextPreview() {
    DrawActionIconText(
        text = "更多功能",
        iconRes = R.drawable.import_image_svg,
        enabled = true
    )
}
