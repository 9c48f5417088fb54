package com.synelor.ducduc.ui.components.sheets

import android.graphics.Bitmap
import android.util.DisplayMetrics
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

/**
 * 保留区域抽屉的内容：由 KeepPainterSheetContent 绘制。传入的值包成状态交给它，
 * 笔画列表、渲染结果、画笔宽度、橡皮擦与按下状态是与 KeepPainterSheet 共用的同一份状态。
 */
@Composable
fun ColumnScope.keepPainterSheetContent(
    sheetHeight: Dp,
    padding: Dp,
    sheetWidth: Dp,
    imageModifier: Modifier,
    artworkBitmap: ImageBitmap?,
    version: Int,
    currentBitmap: MutableState<ImageBitmap?>,
    viewModel: DrawViewModel,
    displayMetrics: DisplayMetrics,
    paths: SnapshotStateList<PathData>,
    removedPaths: SnapshotStateList<PathData>,
    currentPath: Path?,
    strokeWidth: MutableState<Float>,
    erase: MutableState<Boolean>,
    isDrawing: MutableState<Boolean>,
    widthImage: Float,
    heightImage: Float,
    backgroundBitmap: ImageBitmap?,
    color: Color,
    paintBoardViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
) {
    val content = KeepPainterSheetContent(
        heightCanvas = sheetHeight.value,
        paddingSize = padding.value,
        widthCanvas = sheetWidth.value,
        drawModifier = imageModifier,
        artworkImageBitmap = remember(artworkBitmap) { mutableStateOf(artworkBitmap) },
        version = remember(version) { mutableStateOf(version) },
        currentBitmap = currentBitmap,
        drawViewModel = viewModel,
        metrics = displayMetrics,
        paths = paths,
        forwardPaths = removedPaths,
        currentPath = remember(currentPath) { mutableStateOf(currentPath) },
        strokeWidth = strokeWidth,
        erase = erase,
        press = isDrawing,
        widthImage = remember(widthImage) { mutableStateOf(widthImage) },
        heightImage = remember(heightImage) { mutableStateOf(heightImage) },
        backgroundBitmap = remember(backgroundBitmap) { mutableStateOf(backgroundBitmap) },
        globalColor = color.toArgb().toLong(),
        canvasViewModel = paintBoardViewModel,
        canvasItemViewModel = canvasItemViewModel,
        sharedViewModel = sharedViewModel,
    )
    with(content) { this@keepPainterSheetContent.invoke() }
}

/**
 * 涂抹手势：每次按下到抬起是一笔，由 DrawPointerHandler 处理；每次重绘后调用 onVersionUpdate。
 */
suspend fun PointerInputScope.drawModifier(
    removedPaths: SnapshotStateList<PathData>,
    viewModel: DrawViewModel,
    currentPath: Path?,
    paths: SnapshotStateList<PathData>,
    widthImage: Float,
    heightImage: Float,
    backgroundBitmap: ImageBitmap?,
    color: Color,
    displayMetrics: DisplayMetrics,
    strokeWidth: MutableState<Float>,
    erase: MutableState<Boolean>,
    currentBitmap: MutableState<ImageBitmap?>,
    isDrawing: MutableState<Boolean>,
    onVersionUpdate: () -> Unit,
) {
    val handler = DrawPointerHandler(
        forwardPaths = removedPaths,
        currentPath = mutableStateOf(currentPath),
        press = isDrawing,
        drawViewModel = viewModel,
        paths = paths,
        widthImage = mutableStateOf(widthImage),
        heightImage = mutableStateOf(heightImage),
        backgroundBitmap = mutableStateOf(backgroundBitmap),
        globalColor = color.toArgb().toLong(),
        metrics = displayMetrics,
        strokeWidth = strokeWidth,
        erase = erase,
        currentBitmap = currentBitmap,
        version = VersionState(onVersionUpdate),
    )
    with(handler) { this@drawModifier.invoke() }
}

/** 重绘计数：每次写入都通知 onUpdate */
private class VersionState(private val onUpdate: () -> Unit) : MutableState<Int> {
    private val state = mutableIntStateOf(0)
    override var value: Int
        get() = state.intValue
        set(v) {
            state.intValue = v
            onUpdate()
        }

    override fun component1(): Int = value
    override fun component2(): (Int) -> Unit = { value = it }
}

/** 以状态给出尺寸、底图、笔画等的重绘，颜色为 ARGB；画完后 version 加一 */
internal fun updateBitmap(
    drawViewModel: DrawViewModel,
    currentPaths: SnapshotStateList<PathData>,
    widthImage: State<Float>,
    heightImage: State<Float>,
    backgroundBitmap: State<ImageBitmap?>,
    globalColor: Long,
    metrics: DisplayMetrics,
    strokeWidth: State<Float>,
    currentPath: State<Path?>,
    erase: MutableState<Boolean>,
    currentBitmap: MutableState<ImageBitmap?>,
    version: MutableState<Int>,
) = updateBitmap(
    drawViewModel,
    currentPaths,
    widthImage.value,
    heightImage.value,
    backgroundBitmap.value,
    Color(globalColor),
    metrics,
    strokeWidth.value,
    currentPath.value,
    erase,
    currentBitmap,
) { version.value++ }

/** 用 mask 的涂抹区域裁出原图 */
internal fun Bitmap.applyMask(mask: Bitmap): Bitmap = applyMask(this, mask)

/** 非透明像素占比 */
internal fun Bitmap.calculateMaskRatio(): Float = calculateMaskRatio(this)
