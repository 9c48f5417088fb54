/*
 * Lets the user paint over an artwork image and turns that painting into a keep mask for
 * generation. The class holds references to state owned by its caller: stroke history, the redo
 * stack, the in-progress path, brush width, the eraser flag and the rendered bitmap. Its invoke
 * operator lays out a preview, an undo/redo/clear/eraser toolbar, a brush-width slider and a
 * confirm button. Each toolbar action first moves any unfinished stroke into paths, then edits
 * paths and forwardPaths and passes the result to updateBitmap. Confirm reads currentBitmap and
 * the artwork, stores a Base64 PNG mask on drawViewModel.generationState and hides the sheet.
 */
package com.synelor.ducduc.ui.components.sheets

import android.graphics.Bitmap
import android.util.Base64
import android.util.DisplayMetrics
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportUpdateKeepBrush
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.getToolProps
import java.io.ByteArrayOutputStream

/**
 * The MutableState and SnapshotStateList parameters are held as references. Writes made here
 * change the caller's state directly, and composables that read them recompose. heightCanvas,
 * widthCanvas and paddingSize are plain Floats that the layout turns into dp, and globalColor and
 * metrics are only passed on to updateBitmap.
 */
class KeepPainterSheetContent(
    private val heightCanvas: Float,
    private val paddingSize: Float,
    private val widthCanvas: Float,
    private val drawModifier: Modifier,
    private val artworkImageBitmap: MutableState<ImageBitmap?>,
    private val version: MutableState<Int>,
    private val currentBitmap: MutableState<ImageBitmap?>,
    private val drawViewModel: DrawViewModel,
    private val metrics: DisplayMetrics,
    private val paths: SnapshotStateList<PathData>,
    private val forwardPaths: SnapshotStateList<PathData>,
    private val currentPath: MutableState<Path?>,
    private val strokeWidth: MutableState<Float>,
    private val erase: MutableState<Boolean>,
    private val press: MutableState<Boolean>,
    private val widthImage: MutableState<Float>,
    private val heightImage: MutableState<Float>,
    private val backgroundBitmap: MutableState<ImageBitmap?>,
    private val globalColor: Long,
    private val canvasViewModel: PaintBoardViewModel,
    private val canvasItemViewModel: CanvasItemViewModel,
    private val sharedViewModel: com.synelor.ducduc.ui.SharedViewModel
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(7.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(heightCanvas.dp)
                    .padding(horizontal = paddingSize.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .width(widthCanvas.dp)
                        .height(heightCanvas.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The artwork is stretched with FillBounds to exactly widthCanvas by
                    // heightCanvas dp, so its aspect ratio is not kept. When artworkImageBitmap is
                    // null, only the painting layer is shown.
                    artworkImageBitmap.value?.let {
                        Image(
                            bitmap = it,
                            contentDescription = null,
                            modifier = Modifier
                                .width(widthCanvas.dp)
                                .height(heightCanvas.dp),
                            contentScale = ContentScale.FillBounds,
                        )
                    }
                    // The Canvas comes after the Image in a TopStart Box, so it draws on top of
                    // the artwork. Its size and any input handling come entirely from the
                    // drawModifier passed in.
                    Canvas(modifier = drawModifier) {
                        // Nothing is drawn while version is 0 or less, even if currentBitmap
                        // already holds a bitmap. Reading version.value inside the draw block also
                        // makes the canvas redraw whenever version changes.
                        if (version.value > 0 && currentBitmap.value != null) {
                            drawImage(currentBitmap.value!!)
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.requiredHeightIn(min = 24.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .width(20.dp)
                        .height(20.dp)
                        .clickable {
                            // Before undoing, an unfinished stroke in currentPath is committed to
                            // paths with the current width and eraser flag, and press is reset.
                            // The undo below then removes that stroke rather than an older one.
                            currentPath.value?.let {
                                paths.add(PathData(it, strokeWidth.value, erase.value))
                                currentPath.value = null
                                press.value = false
                            }
                            // Undo moves the newest stroke from paths onto forwardPaths. For
                            // example, paths [A, B, C] with forwardPaths [] become [A, B] and [C].
                            // On an empty history the click does nothing and updateBitmap is not
                            // called.
                            if (paths.isNotEmpty()) {
                                val removedPath = paths.last()
                                paths.remove(removedPath)
                                forwardPaths.add(removedPath)
                                updateBitmap(
                                    drawViewModel,
                                    paths,
                                    widthImage,
                                    heightImage,
                                    backgroundBitmap,
                                    globalColor,
                                    metrics,
                                    strokeWidth,
                                    currentPath,
                                    erase,
                                    currentBitmap,
                                    version,
                                )
                            }
                        },
                    tint = Color.Black,
                )
                Icon(
                    imageVector = Icons.Default.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .width(20.dp)
                        .height(20.dp)
                        .clickable {
                            // Any unfinished stroke is committed first, as in undo, so it stays in
                            // paths before a restored stroke is appended after it.
                            currentPath.value?.let {
                                paths.add(PathData(it, strokeWidth.value, erase.value))
                                currentPath.value = null
                                press.value = false
                            }
                            // Redo takes the stroke most recently undone, because undo appends to
                            // forwardPaths and this takes its last entry. From [A, B] and [C] it
                            // gives back [A, B, C] and []. With nothing to redo, no update
                            // happens.
                            if (forwardPaths.isNotEmpty()) {
                                val restoredPath = forwardPaths.last()
                                forwardPaths.remove(restoredPath)
                                paths.add(restoredPath)
                                updateBitmap(
                                    drawViewModel,
                                    paths,
                                    widthImage,
                                    heightImage,
                                    backgroundBitmap,
                                    globalColor,
                                    metrics,
                                    strokeWidth,
                                    currentPath,
                                    erase,
                                    currentBitmap,
                                    version,
                                )
                            }
                        },
                    tint = Color.Black,
                )
                VerticalDivider(
                    modifier = Modifier.padding(horizontal = 10.dp),
                    thickness = 0.2.dp,
                    color = Color(0x33000000),
                )
                Text(
                    text = stringResource(R.string.clear),
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .clickable {
                            // The unfinished stroke is committed before clearing, so it becomes
                            // part of the history that a clear can be undone back to.
                            currentPath.value?.let {
                                paths.add(PathData(it, strokeWidth.value, erase.value))
                                currentPath.value = null
                                press.value = false
                            }
                            // Clearing drops the redo stack, so strokes undone before the clear
                            // cannot be redone afterwards.
                            forwardPaths.clear()
                            // Clear does not empty paths; it appends an entry with an empty Path
                            // and the fourth argument true. The older strokes stay in the list, so
                            // one undo removes this entry again. For example, [A, B] becomes [A,
                            // B, clear], and undo gives [A, B] with forwardPaths [clear].
                            paths.add(
                                PathData(
                                    Path(),
                                    strokeWidth.value,
                                    erase.value,
                                    true,
                                ),
                            )
                            // Unlike undo and redo, clear always calls updateBitmap, even when the
                            // history was empty before the click.
                            updateBitmap(
                                drawViewModel,
                                paths,
                                widthImage,
                                heightImage,
                                backgroundBitmap,
                                globalColor,
                                metrics,
                                strokeWidth,
                                currentPath,
                                erase,
                                currentBitmap,
                                version,
                            )
                        },
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontFamily = sourceHanMedium,
                    lineHeight = 20.sp,
                )
                // The unfinished stroke is committed with the eraser flag it was drawn with,
                // before erase.value is switched to the new value. Toggling mid-stroke therefore
                // does not change the mode of that stroke.
                Checkbox(
                    checked = erase.value,
                    onCheckedChange = {
                        currentPath.value?.let { path ->
                            paths.add(PathData(path, strokeWidth.value, erase.value))
                            currentPath.value = null
                            press.value = false
                        }
                        erase.value = it
                    },
                    modifier = Modifier.padding(start = 30.dp),
                )
                Text(
                    text = stringResource(R.string.eraser),
                    modifier = Modifier.clickable { },
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontFamily = sourceHanMedium,
                    lineHeight = 20.sp,
                )
            }
            Spacer(modifier = Modifier.requiredHeightIn(min = 24.dp))
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .padding(horizontal = paddingSize.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // The 10dp box has a 5dp corner radius, half its side, so its border draws as a
                // small circle outline centred in a 32dp slot at the slider's start.
                Box(
                    modifier = Modifier
                        .width(32.dp)
                        .height(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "",
                        modifier = Modifier
                            .width(10.dp)
                            .height(10.dp)
                            .border(
                                width = 1.dp,
                                color = Color(0xFF3F3C44),
                                shape = RoundedCornerShape(5.dp),
                            ),
                    )
                }
                // The slider column is widthCanvas minus 64dp, leaving room for the two 32dp end
                // boxes. For example, widthCanvas 300 gives a 236dp slider, so the row spans the
                // same 300dp as the canvas.
                Column(
                    modifier = Modifier.width((widthCanvas - 64).dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The brush width stays within 10..24 and is written straight into
                    // strokeWidth. A pending stroke committed later by any toolbar action takes
                    // the width in effect at commit time, not the width it started with.
                    Slider(
                        value = strokeWidth.value,
                        onValueChange = { strokeWidth.value = it },
                        modifier = Modifier.width((widthCanvas - 64).dp),
                        valueRange = 10f..24f,
                        onValueChangeFinished = { },
                    )
                }
                Box(
                    modifier = Modifier
                        .width(32.dp)
                        .height(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The 24dp box with a 12dp radius is likewise a full circle outline, centred
                    // in the 32dp slot at the slider's end.
                    Text(
                        text = "",
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp)
                            .border(
                                width = 1.dp,
                                color = Color(0xFF3F3C44),
                                shape = RoundedCornerShape(12.dp),
                            ),
                    )
                }
            }
        }
        // From here on, elements are emitted into the caller's ColumnScope rather than the inner
        // Column above. Their placement and alignment therefore follow the parent column.
        Spacer(modifier = Modifier.height(48.dp))
        Row(
            modifier = Modifier
                .height(20.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.preserve_selected_area),
                modifier = Modifier.padding(horizontal = 10.dp),
                color = Color(0x993F3C44),
                fontSize = 12.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 20.sp,
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Whichever branch runs, the click ends by setting keepPainterSheetVisibleState to
            // false, so confirming always closes the sheet.
            Button(
                onClick = {
                    if (currentBitmap.value != null && artworkImageBitmap.value != null) {
                        // keepPainterImageBitmap keeps the painted layer itself, while keepMask
                        // below gets the result of applyMask on the artwork with that layer.
                        drawViewModel.keepPainterImageBitmap = currentBitmap.value
                        val applyMask =
                            artworkImageBitmap.value!!.asAndroidBitmap()
                                .applyMask(currentBitmap.value!!.asAndroidBitmap())
                        val toolProps = getToolProps(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel)
                        // The ratio passed to ReportUpdateKeepBrush is computed from the painted
                        // layer, not from the masked artwork, and is sent with the props returned
                        // by getToolProps.
                        ReportUpdateKeepBrush(toolProps, currentBitmap.value!!.asAndroidBitmap().calculateMaskRatio())
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        // PNG is lossless, so the quality argument 100 does not change the output.
                        // The encoded bytes are collected in memory before being turned into text.
                        applyMask.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                        // Base64.DEFAULT wraps the output with line breaks, so keepMask holds a
                        // multi-line Base64 string of the PNG bytes.
                        val base64Mask = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
                        drawViewModel.generationState.keepMask = base64Mask
                    } else {
                        // Without both the painted layer and the artwork, keepMask is reset to
                        // null so that a mask from an earlier confirm is not kept.
                        drawViewModel.generationState.keepMask = null
                    }
                    drawViewModel.keepPainterSheetVisibleState = false
                },
                modifier = Modifier
                    .width(249.dp)
                    .background(Color(0xFF56D36D), RoundedCornerShape(20.dp))
                    .height(40.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF56D36D)),
                contentPadding = PaddingValues(start = 12.dp, top = 5.dp, end = 12.dp, bottom = 7.dp),
            ) { }
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}
