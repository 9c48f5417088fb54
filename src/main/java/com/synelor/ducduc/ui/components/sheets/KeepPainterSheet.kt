/*
 * Hosts a bottom sheet where a semi-transparent mask is painted over an artwork, plus helpers that
 * rebuild, apply and measure such a mask. The composable keeps the stroke list, erase flag, stroke
 * width and rendered mask in remembered state and passes these holders to drawModifier and
 * keepPainterSheetContent, so all three work on the same objects. Each change is rendered by
 * updateBitmap, which redraws the whole mask into a new bitmap, stores it in currentBitmap and
 * then bumps version. applyMask and createAlphaMask cut an image down to the painted area, and
 * calculateMaskRatio reports how much of a bitmap is covered.
 */
package com.synelor.ducduc.ui.components.sheets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Base64
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.core.util.TypedValueCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.utils.isBase64
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

@Composable
fun KeepPainterSheet(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val displayMetrics = context.resources.displayMetrics
    val configuration = LocalConfiguration.current
    // Fixed brush color, passed to both renderers so every non-erase stroke in the mask uses it.
    val color = Color(0x9921B760)
    val screenWidthDp = configuration.screenWidthDp.dp

    val padding = 32.dp
    // The box is square before scaling: on a 400 dp wide screen it is 400 - 2 * 32 = 336 dp wide
    // and 336 dp high. When imageScale is below 1, only the width shrinks, to 336 * 0.75 = 252 dp,
    // while the height stays 336 dp.
    var sheetWidth = screenWidthDp - 2 * padding
    val sheetMaxHeight = sheetWidth

    var scaleRatio = 0.75f
    if (viewModel.canvasConfig.imageScale >= 1f)
        scaleRatio = 1f
    sheetWidth *= scaleRatio
    // These pixel sizes set the size of both the scaled artwork and every rendered mask, so the
    // two line up pixel for pixel.
    val widthPixels = TypedValueCompat.dpToPx(sheetWidth.value, displayMetrics)
    val heightPixels = TypedValueCompat.dpToPx(sheetMaxHeight.value, displayMetrics)

    // Because remember keeps the first value, later recompositions with a different screen width
    // do not resize the bitmaps.
    val widthImage by remember { mutableStateOf(widthPixels) }
    val heightImage by remember { mutableStateOf(heightPixels) }

    val strokeWidth = remember { mutableStateOf(20f) }
    rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var currentPath by remember { mutableStateOf<Path?>(null) }
    val paths = remember { mutableStateListOf<PathData>() }
    val removedPaths = remember { mutableStateListOf<PathData>() }
    // Starts at 1 when a saved mask exists. Each render increments it through the callbacks so
    // that content which reads it recomposes.
    var version by remember { mutableStateOf(if (viewModel.keepPainterImageBitmap != null) 1 else 0) }
    var isDrawing = remember { mutableStateOf(false) }
    val erase = remember { mutableStateOf(false) }

    var artworkBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    // Bitmap.copy gives this sheet its own mutable ARGB_8888 bitmap instead of drawing on the view
    // model's instance.
    var backgroundBitmap by remember {
        mutableStateOf(
            viewModel.keepPainterImageBitmap
                ?.asAndroidBitmap()
                ?.copy(Bitmap.Config.ARGB_8888, true)
                ?.asImageBitmap()
        )
    }
    val currentBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    // A Base64 artwork string wins and is decoded. Otherwise the view model's bitmap is encoded to
    // PNG, decoded again and scaled to the mask size. With neither present, the sheet only shows a
    // please-wait toast and artworkBitmap stays null.
    LaunchedEffect(Unit) {
        val artworkImage = viewModel.generationState.artwork
        if (artworkImage == null) return@LaunchedEffect

        if (isBase64(artworkImage)) {
            val bytes = Base64.decode(artworkImage, Base64.DEFAULT)
            val scaledBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size),
                widthImage.toInt(),
                heightImage.toInt(),
                true
            )
            artworkBitmap = scaledBitmap.asImageBitmap()
        } else if (viewModel.artworkBitmap != null) {
            val bytes = bitmapToBytes(viewModel.artworkBitmap!!.asAndroidBitmap())
            val scaledBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size),
                widthImage.toInt(),
                heightImage.toInt(),
                true
            )
            artworkBitmap = scaledBitmap.asImageBitmap()
        } else {
            Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT).show()
        }
    }

    // Renders once on entry, so a saved mask shows up before any stroke is drawn. It uses the
    // state values captured at this moment.
    LaunchedEffect(Unit) {
        updateBitmap(
            viewModel,
            paths,
            widthImage,
            heightImage,
            backgroundBitmap,
            color,
            displayMetrics,
            strokeWidth.value,
            currentPath,
            erase,
            currentBitmap,
            { version++ },
        )
    }

    val imageModifier = Modifier
        .width(sheetWidth)
        .height(sheetMaxHeight)
        .pointerInput(Unit) {
            // Gesture handling gets the same state holders and the same version callback as the
            // initial render, so changes made by touch reach this composable's state.
            drawModifier(
                removedPaths,
                viewModel,
                currentPath,
                paths,
                widthImage,
                heightImage,
                backgroundBitmap,
                color,
                displayMetrics,
                strokeWidth,
                erase,
                currentBitmap,
                isDrawing,
                { version++ }
            )
        }
        .clipToBounds()
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }

    DucSheet(
        modifier = Modifier,
        title = stringResource(R.string.inpaint),
        onDismiss = { viewModel.keepPainterSheetVisibleState = false }
    ) {
        keepPainterSheetContent(
            sheetHeight = sheetMaxHeight,
            padding = padding,
            sheetWidth = sheetWidth,
            imageModifier = imageModifier,
            artworkBitmap = artworkBitmap,
            version = version,
            currentBitmap = currentBitmap,
            viewModel = viewModel,
            displayMetrics = displayMetrics,
            paths = paths,
            removedPaths = removedPaths,
            currentPath = currentPath,
            strokeWidth = strokeWidth,
            erase = erase,
            isDrawing=isDrawing,
            widthImage = widthImage,
            heightImage = heightImage,
            backgroundBitmap = backgroundBitmap,
            color = color,
            paintBoardViewModel = paintBoardViewModel,
            canvasItemViewModel = canvasItemViewModel,
            sharedViewModel = sharedViewModel
        )
    }
}

/**
 * Rebuilds the mask from scratch on every call instead of patching the previous bitmap. It runs in
 * viewModelScope, so the work is tied to the view model rather than to the composition. When done,
 * it publishes the bitmap to currentBitmap and only then calls onVersionUpdate.
 */
internal fun updateBitmap(
    viewModel: DrawViewModel,
    paths: SnapshotStateList<PathData>,
    widthImage: Float,
    heightImage: Float,
    backgroundBitmap: ImageBitmap?,
    color: Color,
    displayMetrics: DisplayMetrics,
    strokeWidth: Float,
    currentPath: Path?,
    erase: MutableState<Boolean>,
    currentBitmap: MutableState<ImageBitmap?>,
    onVersionUpdate: () -> Unit,
) {
    viewModel.viewModelScope.launch {
        // Finds the newest clearAll entry. For paths [A, clear, B, C] it ends at 1, and only B and
        // C are drawn. With no clear entry it stays -1, and every path is drawn.
        var lastClearIndex = -1
        paths.forEachIndexed { index, pathData ->
            if (pathData.clearAll) {
                lastClearIndex = index
            }
        }

        val imageBitmap = ImageBitmap(widthImage.toInt(), heightImage.toInt())
        val canvas = Canvas(imageBitmap.asAndroidBitmap())
        // Starts from a fully transparent bitmap, so unpainted pixels have alpha 0.
        canvas.drawColor(Color.Transparent.toArgb(), PorterDuff.Mode.CLEAR)

        // The saved background is drawn only when no clearAll exists, so a clear also discards the
        // previously saved mask.
        if (backgroundBitmap != null && lastClearIndex < 0) {
            val scaledBitmap = backgroundBitmap.asAndroidBitmap()
            canvas.drawBitmap(scaledBitmap, 0f, 0f, null)
        }

        paths.forEachIndexed { index, pathData ->
            if (index > lastClearIndex) {
                canvas.drawPath(
                    pathData.path.asAndroidPath(),
                    Paint().apply {
                        // Erase strokes use CLEAR mode, which removes pixels already drawn,
                        // including the background. Width is stored in dp per path and converted
                        // here, so each stroke keeps the width it was drawn with.
                        this.color = if (pathData.erase) {
                            Color.Transparent.toArgb()
                        } else {
                            color.toArgb()
                        }
                        this.strokeWidth = TypedValueCompat.dpToPx(pathData.strokeWidth, displayMetrics)
                        strokeCap = Paint.Cap.ROUND
                        strokeJoin = Paint.Join.ROUND
                        style = Paint.Style.STROKE
                        isAntiAlias = true
                        xfermode = PorterDuffXfermode(
                            if (pathData.erase) PorterDuff.Mode.CLEAR else PorterDuff.Mode.SRC_OVER
                        )
                    }
                )
            }
        }

        // Drawn last, on top of the stored paths, using the current erase flag and stroke width
        // instead of per-path values.
        currentPath?.let {
            canvas.drawPath(
                it.asAndroidPath(),
                Paint().apply {
                    this.color = if (erase.value) Color.Transparent.toArgb() else color.toArgb()
                    this.strokeWidth = TypedValueCompat.dpToPx(strokeWidth, displayMetrics)
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    style = Paint.Style.STROKE
                    isAntiAlias = true
                    this.xfermode = PorterDuffXfermode(
                        if (erase.value) PorterDuff.Mode.CLEAR else PorterDuff.Mode.SRC_OVER
                    )
                }
            )
        }
        currentBitmap.value = imageBitmap
        onVersionUpdate()
    }
}

/**
 * PNG is lossless, so the quality argument of 100 has no effect on the output.
 */
fun bitmapToBytes(bitmap: Bitmap): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
    return byteArrayOutputStream.toByteArray()
}

/**
 * Keeps the original's pixels only where the processed mask has alpha. DST_IN scales each
 * destination pixel by the source alpha, so alpha 0 removes the pixel and alpha 255 keeps it
 * unchanged. The mask is drawn unscaled at the origin, so it is expected to match the original's
 * size.
 */
fun applyMask(originalBitmap: Bitmap, maskBitmap: Bitmap): Bitmap {
    val resultBitmap = Bitmap.createBitmap(
        originalBitmap.width,
        originalBitmap.height,
        Bitmap.Config.ARGB_8888
    ).apply {
        eraseColor(Color.Transparent.toArgb())
    }

    val processedMask = createAlphaMask(maskBitmap)
    val combined = Bitmap.createBitmap(
        originalBitmap.width,
        originalBitmap.height,
        Bitmap.Config.ARGB_8888
    )

    Canvas(combined).apply {
        drawBitmap(
            originalBitmap,
            0f,
            0f,
            null
        )

        drawBitmap(
            processedMask,
            0f,
            0f,
            Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
        )
    }

    // Copies the masked result onto a bitmap that was cleared to transparent, and returns that
    // copy.
    Canvas(resultBitmap).drawBitmap(combined, 0f, 0f, null)
    return resultBitmap
}

/**
 * Builds a bitmap whose color channels are all zero and whose alpha comes from the mask's
 * brightness.
 */
fun createAlphaMask(maskBitmap: Bitmap): Bitmap {
    val alphaBitmap = Bitmap.createBitmap(
        maskBitmap.width,
        maskBitmap.height,
        Bitmap.Config.ARGB_8888
    )

    val paint = Paint().apply {
        // Only the last row is nonzero. Output alpha is red + green + blue minus 30, clamped to
        // 0..255, and source alpha is ignored. A black or fully cleared pixel therefore ends up
        // with alpha 0.
        val alphaMatrix = ColorMatrix().apply {
            set(
                floatArrayOf(
                    0f, 0f, 0f, 0f, 0f,
                    0f, 0f, 0f, 0f, 0f,
                    0f, 0f, 0f, 0f, 0f,
                    1f,  1f,  1f,  0f, -30f
                )
            )
        }
        colorFilter = ColorMatrixColorFilter(alphaMatrix)
    }

    Canvas(alphaBitmap).drawBitmap(maskBitmap, 0f, 0f, paint)
    return alphaBitmap
}

/**
 * Returns the share of pixels with any nonzero alpha. A 100 x 100 bitmap with 2,500 such pixels
 * gives 0.25. It reads the whole bitmap into one IntArray of width * height entries.
 */
fun calculateMaskRatio(bitmap: Bitmap): Float {
    val pixels = bitmap.width * bitmap.height
    val maskPixels = IntArray(pixels)
    bitmap.getPixels(
        maskPixels,
        0,
        bitmap.width,
        0,
        0,
        bitmap.width,
        bitmap.height
    )

    var nonTransparent = 0
    for (i in 0 until pixels) {
        if (android.graphics.Color.alpha(maskPixels[i]) > 0) {
            nonTransparent++
        }
    }
    // A zero-area bitmap returns 0 instead of dividing by zero.
    return if (pixels > 0) nonTransparent.toFloat() / pixels else 0f
}
