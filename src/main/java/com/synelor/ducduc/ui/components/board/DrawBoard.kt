/*
 * Draws a zoomable, pannable drawing board that turns single-finger touches into smoothed strokes,
 * an eraser that clears pixels, and, in select mode, a drag that moves every stored stroke.
 * Pointer callbacks only record state on the view model: motionEvent, curPos and curPath. The
 * Canvas draw block then acts on that state. It extends or finishes curPath, saves the finished
 * stroke, and paints the layers. An android Matrix built from scale and offsets maps touch points
 * into canvas space. calculateBoundaryIntersection finds where a stroke crosses the board edge, so
 * a stroke that leaves and comes back is cut at the border.
 */
package com.synelor.ducduc.ui.components.board

import android.graphics.Matrix
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.toSize
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.canvasBorderRadius

/**
 * Uses the paint board view model saved on the shared view model when there is one, and falls back
 * to a new Hilt instance, so drawing state can outlive this composable.
 */
@Composable
fun DrawBoard(
    sharedViewModel: SharedViewModel = hiltViewModel(), // 如果未提供sharedViewModel, 则创建一个新的
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
) {
    // Only its background-image toolbar flag is read here, to hide the board while that toolbar is
    // shown.
    val bgImageEditorViewModel: BgImageEditorViewModel = hiltViewModel()
    // 缩放
    val scale = remember { mutableStateOf(1f) } // 缩放比例
    // Offsets are in screen pixels and are applied before scaling, both by the Matrix and by the
    // Canvas graphicsLayer.
    val offsetX = remember { mutableStateOf(0f) }// 画布中心点的水平偏移量
    val offsetY = remember { mutableStateOf(0f) }// 画布中心点的垂直偏移量
    // Layout size in pixels; it supplies the matrix scale pivot and the width and height used by
    // the draw block.
    val size = remember { mutableStateOf(Size.Zero) } // 画布大小

    // Set by onMove when a finger comes back inside after an OutOfBounds event, and cleared by the
    // draw block once the re-entry segment has been added.
    val reentering = remember { mutableStateOf(false) }
    // Handed to the multitouch handler; any callback that sees more than one pointer ignores the
    // touch for drawing.
    val pointerCount = remember { mutableStateOf(0) }
    // While true, drawing callbacks do nothing; it is cleared only by the effect below once
    // pointerCount falls to 0.
    val isTransforming = remember { mutableStateOf(false) }

    // lastOutOfBounds状态跟踪最后一次越界时的位置
    val lastOutOfBounds = remember { mutableStateOf(Offset.Unspecified) }
    // lastInBounds状态跟踪最后一个界内位置
    val lastInBounds = remember { mutableStateOf(Offset.Unspecified) }

    // 创建转换矩阵
    val matrix = remember { Matrix() }

    // 跟踪变换参数变化并更新矩阵
    LaunchedEffect(scale.value, offsetX.value, offsetY.value) {
        // 更新矩阵以匹配当前变换
        matrix.reset()
        // Translate first, then scale about the centre. With size 200x200, offset (10,0) and scale
        // 2, point (0,0) becomes (10,0) and then (100+2*(10-100), 100+2*(0-100)) = (-80,-100).
        matrix.postTranslate(offsetX.value, offsetY.value)
        // The pivot reads size.value at the time the effect runs, but size is not an effect key,
        // so a size change alone does not rebuild the matrix.
        matrix.postScale(
            scale.value,
            scale.value,
            size.value.width / 2,
            size.value.height / 2
        )
    }
    // Keyed on the count, so the effect runs each time the pointer count changes.
    LaunchedEffect(pointerCount.value) {
        // Only a full lift ends a transform; going from two fingers to one keeps drawing blocked.
        if (pointerCount.value == 0) {
            isTransforming.value = false
        }
    }

    // onSizeChanged, onGloballyPositioned, graphicsLayer, the rounded clip and clipToBounds wrap
    // the whole board.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
            .onSizeChanged { newSize ->
                size.value = newSize.toSize()

                // Any resize drops the zoom and pan, so the stored strokes and the view start from
                // identity again.
                scale.value = 1.0f
                // The matrix is also reset by hand below. If scale and offsets already hold 1, 0
                // and 0, the LaunchedEffect keys do not change and the effect would not rebuild
                // it.
                offsetX.value = 0.0f
                offsetY.value = 0.0f

                // 重置矩阵
                matrix.reset()

                // 通知视图模型画布大小已更改
                paintBoardViewModel.handleCanvasSizeChange(
                    size.value.width.toInt(),
                    size.value.height.toInt()
                )
            }.onGloballyPositioned { coordinates ->
                // 计算画布的全局位置
                val globalPosition = coordinates.positionInRoot()
                // Stores the board's top-left in root coordinates on the view model.
                paintBoardViewModel.canvasGlobalPosition = globalPosition
                // 同时保存画布的宽度和高度以便后续使用
                paintBoardViewModel.canvasWidth = coordinates.size.width
                // The onDown and onMove bounds tests use canvasWidth and canvasHeight in raw
                // pointer pixels before the matrix is applied.
                paintBoardViewModel.canvasHeight = coordinates.size.height
            }.graphicsLayer(
                // 背景图工具栏可见时隐藏画板
                alpha = if (!bgImageEditorViewModel.backgroundImageToolbarVisibleState) {
                    // Fully visible while the background-image toolbar is hidden.
                    1f
                } else {
                    // Alpha 0 hides the board without removing it from layout.
                    0f
                }
            ).canvasBorderRadius().clipToBounds()
    ) {

        // Holds the Canvas that carries every gesture modifier and the whole drawing pipeline.
        Box(modifier = Modifier.fillMaxSize()) {

            // pointerInput below is keyed on Unit, so its block is kept for as long as it stays
            // composed. Remembering the handler per view model keeps one instance in use.
            val multitouchEventHandler = remember(paintBoardViewModel) {
                // Receives the same state holders the drawing callbacks read, so transforms it
                // applies show up in scale and offsets.
                drawModifier(
                    paintBoardViewModel = paintBoardViewModel,
                    pointerCount = pointerCount,
                    isTransforming = isTransforming,
                    scale = scale,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    size = size
                )
            }

            // 为支持缩放画布，添加手势处理和图形图层跟踪缩放变化
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = paintBoardViewModel.backgroundColor)
                    .clipToBounds() // 确保绘图不会超出边界
                    // 添加多点触摸手势处理
                    .pointerInput(Unit, multitouchEventHandler)
                    .graphicsLayer(
                        scaleX = scale.value,
                        scaleY = scale.value,
                        translationX = offsetX.value,
                        translationY = offsetY.value,
                        clip = true
                    )
                    // 跟踪精细运动事件，应用拖动手势
                    .pointerMotionEvents(
                        onDown = { pointerInputChange: PointerInputChange ->
                            if (!isTransforming.value && pointerCount.value <= 1) {
                                // Each accepted touch starts a fresh Path. A down ignored because
                                // of multitouch or a transform leaves the previous path in place.
                                paintBoardViewModel.curPath = Path()
                                // Down is set before the bounds test, so an out-of-bounds down
                                // overwrites it with OutOfBounds right away.
                                paintBoardViewModel.motionEvent = MotionEvent.Down

                                // 获取画布上的触摸坐标
                                pointerInputChange.also {
                                    // The raw position is tested against the board size before the
                                    // matrix maps it.
                                    val position = it.position

                                    // 检查坐标是否在画布范围内
                                    if (position.x !in 0f..paintBoardViewModel.canvasWidth.toFloat() || position.y !in 0f..paintBoardViewModel.canvasHeight.toFloat()) {
                                        // Returns before curPos is set, so the stroke only begins
                                        // when onMove sees the finger come inside.
                                        paintBoardViewModel.motionEvent = MotionEvent.OutOfBounds
                                        // Leaves the also block only; pointerInputChange.consume()
                                        // below still runs.
                                        return@also
                                    }

                                    // 关闭重新进入标志
                                    reentering.value = false

                                    // 使用Matrix转换坐标，这将正确处理缩放和平移
                                    val transformedPosition = it.position.toCanvasPositionWithMatrix(matrix)

                                    // curPos is in canvas space. The draw block issues moveTo
                                    // again on Down with this same point.
                                    paintBoardViewModel.curPos = transformedPosition
                                    // curPath already gets its start point here, before the draw
                                    // pass sees Down.
                                    paintBoardViewModel.curPath.moveTo(
                                        transformedPosition.x,
                                        transformedPosition.y
                                    )

                                }
                            }

                            pointerInputChange.consume()
                        },
                        onMove = { pointerInputChange: PointerInputChange ->
                            val canvasWidth = paintBoardViewModel.canvasWidth.toFloat()
                            val canvasHeight = paintBoardViewModel.canvasHeight.toFloat()

                            if (!isTransforming.value && pointerCount.value <= 1) {
                                // Moves during a transform or with more than one finger are
                                // ignored and not consumed.
                                pointerInputChange.also { pic ->
                                    val position = pic.position

                                    // The raw position decides in or out. The mapped point is
                                    // clamped afterwards, so a zoomed stroke can't leave 0..width
                                    // and 0..height.
                                    if (position.x in 0f..canvasWidth && position.y in 0f..canvasHeight) {
                                        // The first in-bounds move after leaving the board marks a
                                        // re-entry, so the draw block starts at the edge instead
                                        // of curving from a stale prevPos.
                                        if (paintBoardViewModel.motionEvent == MotionEvent.OutOfBounds) {
                                            // lastInBounds is not updated on this move; it keeps
                                            // the point from before the exit.
                                            reentering.value = true
                                        } else {
                                            // 保存最后一个界内的位置
                                            lastInBounds.value = paintBoardViewModel.curPos
                                        }

                                        // 使用Matrix转换坐标，这将正确处理缩放和平移
                                        val transformedPosition =
                                            pic.position.toCanvasPositionWithMatrix(matrix)
                                        // 限制坐标在画布范围内
                                        val newPos = Offset(
                                            x = transformedPosition.x.coerceIn(0f, canvasWidth),
                                            y = transformedPosition.y.coerceIn(0f, canvasHeight)
                                        )

                                        // Down becomes Move on the first in-bounds movement, and
                                        // OutOfBounds becomes Move on re-entry.
                                        if (paintBoardViewModel.motionEvent != MotionEvent.Move) {
                                            // With reentering still true, the draw block handles
                                            // this Move as the re-entry case.
                                            paintBoardViewModel.motionEvent = MotionEvent.Move
                                        }

                                        // The clamped point is what the draw block appends.
                                        paintBoardViewModel.curPos = newPos

                                        // 处理图形移动
                                        if (paintBoardViewModel.drawMode == DrawMode.Select) {
                                            // 获取拖动增量(通过position与上一个位置相减得到)
                                            val movement = pic.positionChange()
                                            // 转换增量到画布坐标系(需要考虑缩放比例)
                                            val adjustedMovement = Offset(
                                                x = movement.x / scale.value,
                                                y = movement.y / scale.value
                                            )

                                            // 移动所有笔画路径
                                            for (record in paintBoardViewModel.records) {
                                                // Only stroke records are moved; image records stay
                                                // put. The drag delta is divided by scale, so 10
                                                // screen pixels at scale 2 move each path 5 canvas
                                                // units.
                                                if (record is OperationRecord.PathOperation) {
                                                    // Paths are translated in place, so the stored
                                                    // records themselves change.
                                                    record.path.translate(adjustedMovement)
                                                }
                                            }
                                            // 移动当前正在绘制的路径
                                            paintBoardViewModel.curPath.translate(adjustedMovement)
                                        }
                                    } else {
                                        // 处理越界情况
                                        // 如果是从界内移动到界外，需要添加最后一个点到界的线段
                                        if (paintBoardViewModel.motionEvent == MotionEvent.Move && lastInBounds.value != Offset.Unspecified) {
                                            // 获取应用变换后的越界位置
                                            val outOfBounds =
                                                pic.position.toCanvasPositionWithMatrix(matrix)

                                            // 计算最后一个界内位置与当前越界位置的线与画布边界的交点
                                            val intersection = calculateBoundaryIntersection(
                                                lastInBounds.value,
                                                outOfBounds,
                                                canvasWidth,
                                                canvasHeight
                                            )

                                            // In select mode no line is added; when drawing, the
                                            // stroke is carried to the point where it crossed the
                                            // edge.
                                            if (intersection != null && paintBoardViewModel.drawMode != DrawMode.Select) {
                                                // 绘制从最后一个界内点到边界交点的线
                                                paintBoardViewModel.curPath.lineTo(
                                                    intersection.x,
                                                    intersection.y
                                                )
                                            }
                                        }

                                        // 记录越界的位置，用于后续重新进入画布时
                                        lastOutOfBounds.value =
                                            pic.position.toCanvasPositionWithMatrix(matrix)
                                        // OutOfBounds sends the draw block into the Up/OutOfBounds
                                        // branch, which saves nothing, so the stroke stays open
                                        // until Up.
                                        paintBoardViewModel.motionEvent = MotionEvent.OutOfBounds
                                    }
                                }

                                // Unlike onDown and onUp, moves are consumed only when they were
                                // handled as drawing input.
                                pointerInputChange.consume()
                            }
                        },
                        onUp = { pointerInputChange: PointerInputChange ->
                            if (!isTransforming.value && pointerCount.value <= 1) {
                                // The finishing work happens in the draw block when it sees Up.
                                pointerInputChange.also {
                                    // If the finger lifted while outside, Up replaces OutOfBounds,
                                    // and the stroke is still saved.
                                    paintBoardViewModel.motionEvent = MotionEvent.Up
                                }
                            }

                            pointerInputChange.consume()
                        },
                        20L
                    )
            ) {
                // These come from the layout size, which is the same size stored as canvasWidth
                // and canvasHeight on the view model.
                val canvasWidth = size.value.width
                // Bounds for calculateBoundaryIntersection and for the background images drawn
                // below.
                val canvasHeight = size.value.height

                // Path segments are appended while drawing. Each pass acts on the motionEvent and
                // curPos that were current when it ran.
                when (paintBoardViewModel.motionEvent) {
                    // Down only sets up the start; nothing is drawn until the first Move.
                    MotionEvent.Down -> {
                        // 对于选择模式，不需要添加moveTo操作，因为我们不会绘制路径
                        // 对于其他模式，正常添加moveTo操作
                        if (paintBoardViewModel.drawMode != DrawMode.Select) {
                            // In select mode curPath gets no new start point, so it stays a plain
                            // path that drags translate.
                            paintBoardViewModel.curPath.moveTo(
                                paintBoardViewModel.curPos.x,
                                paintBoardViewModel.curPos.y
                            )
                        }
                        // The first Move curves from this start point.
                        paintBoardViewModel.prevPos = paintBoardViewModel.curPos
                    }

                    // prevPos and lastInBounds are updated even in select mode, so a switch of
                    // mode mid-gesture starts from the current point.
                    MotionEvent.Move -> {
                        // 选择模式已在onMove中处理，这里不需要重复处理
                        if (paintBoardViewModel.drawMode != DrawMode.Select) {
                            // Guards against the Unspecified positions left behind by the reset
                            // after Up.
                            if (paintBoardViewModel.prevPos != Offset.Unspecified && paintBoardViewModel.curPos != Offset.Unspecified) {
                                // Re-entry: lastOutOfBounds (-20,50) and curPos (30,50) cross the
                                // left edge at t=0.4, giving (0,50). The path moves there and
                                // draws a line to (30,50).
                                if (reentering.value) {
                                    // 处理重新进入画布的情况
                                    val intersection = calculateBoundaryIntersection(
                                        lastOutOfBounds.value,
                                        paintBoardViewModel.curPos,
                                        canvasWidth,
                                        canvasHeight
                                    )

                                    // There is no crossing when lastOutOfBounds is Unspecified or
                                    // the segment never meets an edge.
                                    if (intersection != null) {
                                        // Starts a new subpath, so the part outside the board is
                                        // not joined up.
                                        paintBoardViewModel.curPath.moveTo(
                                            intersection.x,
                                            intersection.y
                                        )
                                        // The entry segment is drawn as a straight line; only
                                        // later moves are smoothed.
                                        paintBoardViewModel.curPath.lineTo(
                                            paintBoardViewModel.curPos.x,
                                            paintBoardViewModel.curPos.y
                                        )
                                    } else {
                                        // Without an edge point the stroke just restarts at the
                                        // current point, with no segment.
                                        paintBoardViewModel.curPath.moveTo(
                                            paintBoardViewModel.curPos.x,
                                            paintBoardViewModel.curPos.y
                                        )
                                    }
                                    // Cleared so the next Move goes back to smoothing.
                                    reentering.value = false
                                } else {
                                    // prevPos is the control point and the midpoint is the end.
                                    // prev (10,10) and cur (20,30) give control (10,10) and end
                                    // (15,20), which smooths the corners between samples.
                                    paintBoardViewModel.curPath.quadraticBezierTo(
                                        paintBoardViewModel.prevPos.x,
                                        paintBoardViewModel.prevPos.y,
                                        (paintBoardViewModel.prevPos.x + paintBoardViewModel.curPos.x) / 2,
                                        (paintBoardViewModel.prevPos.y + paintBoardViewModel.curPos.y) / 2
                                    )
                                }
                            }
                        }

                        // The next curve starts from this sample.
                        paintBoardViewModel.prevPos = paintBoardViewModel.curPos
                        // onMove reads this as the last point inside the board when the finger
                        // next goes out.
                        lastInBounds.value = paintBoardViewModel.curPos
                    }

                    // OutOfBounds shares this branch but fails the Up test, so it only stops new
                    // segments.
                    MotionEvent.Up, MotionEvent.OutOfBounds -> {
                        // Select-mode gestures and strokes that never got a point are not saved,
                        // and their motionEvent stays Up.
                        if (paintBoardViewModel.motionEvent == MotionEvent.Up &&
                            paintBoardViewModel.drawMode != DrawMode.Select &&
                            paintBoardViewModel.curPos != Offset.Unspecified
                        ) {
                            // Closes the gap between the last curve's midpoint end and the
                            // finger's final point.
                            paintBoardViewModel.curPath.lineTo(
                                paintBoardViewModel.curPos.x,
                                paintBoardViewModel.curPos.y
                            )
                            // 添加路径
                            paintBoardViewModel.save(
                                OperationRecord.PathOperation(
                                    path = paintBoardViewModel.curPath,
                                    properties = paintBoardViewModel.curPathProperty.copy()
                                )
                            )
                            // 清空当前的路径
                            paintBoardViewModel.curPath = Path()
                            // A fresh property object with the same settings, so later brush
                            // changes don't alter the record saved above.
                            paintBoardViewModel.curPathProperty = PathProperties(
                                strokeWidth = paintBoardViewModel.curPathProperty.strokeWidth,
                                color = paintBoardViewModel.curPathProperty.color,
                                strokeCap = paintBoardViewModel.curPathProperty.strokeCap,
                                strokeJoin = paintBoardViewModel.curPathProperty.strokeJoin,
                                eraseMode = paintBoardViewModel.curPathProperty.brushType,
                                alpha = paintBoardViewModel.curPathProperty.alpha
                            )
                            // 重置当前触摸点
                            paintBoardViewModel.curPos = Offset.Unspecified
                            // prevPos gets the reset Unspecified value as well, which fails the
                            // guard on the next Move until a Down sets curPos.
                            paintBoardViewModel.prevPos = paintBoardViewModel.curPos
                            // Idle stops the live stroke and the live eraser from being drawn on
                            // later passes.
                            paintBoardViewModel.motionEvent = MotionEvent.Idle
                        }
                    }

                    else -> Unit
                }

                // Canvas图层1（最底层）：背景
                val canvasAll = drawContext.canvas.nativeCanvas
                // Offscreen layer over the whole canvas; the returned count lets everything above
                // it be restored at the end.
                val canvasBase = canvasAll.saveLayer(null, null)

                // Canvas Bg 图层2：不可变背景图
                paintBoardViewModel.immutableBackgroundImageRecord?.let { importImageInfo ->
                    // 将图片绘制到Canvas上
                    drawImportedImageOnCanvas(
                        canvasAll,
                        importImageInfo.image,
                        canvasWidth,
                        canvasHeight
                    )
                }
                // Pushes a save with no matching restore; the final restoreToCount pops it.
                canvasAll.save()

                // 背景图操作记录及其图层
                val bgImageRecords = paintBoardViewModel.backgroundImageOperationRecords
                // Holds the save count of each background layer in the order the layers were made.
                val layerIds = mutableListOf<Int>()

                // 获取记录列表中所有背景图操作的索引
                val bgImageIndices = paintBoardViewModel.records.mapIndexedNotNull { index, record ->
                    if (record is OperationRecord.BackgroundImageOperation) index else null
                }

                // 获取所有擦除路径操作
                val allErasePaths =
                    paintBoardViewModel.records.filterIsInstance<OperationRecord.PathOperation>()
                        .filter { it.properties.brushType == BrushType.Erase }

                // 为每个背景图准备擦除路径列表（只选择在该背景图之后添加的擦除路径）
                val erasePathsForEachBackground = bgImageIndices.map { bgImageIndex ->
                    allErasePaths.filter { erasePath ->
                        val erasePathIndex = paintBoardViewModel.records.indexOf(erasePath)
                        // An erase stroke affects only images recorded before it. With images at
                        // indices 1 and 4 and erase strokes at 2 and 5, the first image gets [2,5]
                        // and the second gets [5].
                        erasePathIndex > bgImageIndex
                    }
                }

                // Canvas无损背景图多层：手绘橡皮擦可编辑
                bgImageRecords.forEachIndexed { bgImageIndex, bgImage ->
                    layerIds.add(canvasAll.saveLayer(null, null))

                    // 绘制背景图
                    drawImportedImageOnCanvas(canvasAll, bgImage.image, canvasWidth, canvasHeight)

                    // 将该背景图之后的所有擦除路径应用到该背景图层上
                    val currentBgImageErasePaths = erasePathsForEachBackground[bgImageIndex]
                    // The list is looked up by position, so the i-th entry of
                    // backgroundImageOperationRecords is paired with the i-th
                    // BackgroundImageOperation in records.
                    for (erasePath in currentBgImageErasePaths) {
                        // Transparent with BlendMode.Clear wipes pixels along the stroke in this
                        // image's layer only, leaving other images and the brush layer untouched.
                        drawPath(
                            erasePath.path,
                            color = Color.Transparent,
                            style = androidx.compose.ui.graphics.drawscope.Stroke(
                                width = erasePath.properties.strokeWidth,
                                join = erasePath.properties.strokeJoin,
                                cap = erasePath.properties.strokeCap
                            ),
                            blendMode = BlendMode.Clear
                        )
                    }

                    // 如果当前正在擦除，则将当前路径应用到该背景图层
                    if (paintBoardViewModel.motionEvent != MotionEvent.Idle && paintBoardViewModel.curPathProperty.brushType == BrushType.Erase) {
                        // Live eraser preview: the stroke in progress also clears this layer
                        // before it is saved.
                        drawPath(
                            paintBoardViewModel.curPath,
                            color = Color.Transparent,
                            style = androidx.compose.ui.graphics.drawscope.Stroke(
                                width = paintBoardViewModel.curPathProperty.strokeWidth,
                                join = paintBoardViewModel.curPathProperty.strokeJoin,
                                cap = paintBoardViewModel.curPathProperty.strokeCap
                            ),
                            blendMode = BlendMode.Clear
                        )
                    }

                    // 在每个背景图绘制完成后保存当前图层
                    canvasAll.save()
                }

                // Canvas图层3（最上层）：画笔
                val canvasBrush = canvasAll.saveLayer(null, null)

                // The same list whose strokes select mode moves in onMove.
                val records = paintBoardViewModel.records
                // A hard background image covers everything drawn before it.
                val lastHardImageIndex = records.indexOfLast { record ->
                    record is OperationRecord.BackgroundImageOperation && record.image.hard
                }

                // Records [stroke0, hardImage1, stroke2] give index 1, so only stroke2 is drawn.
                val recordsAfterLastHardImage = if (lastHardImageIndex != -1) {
                    // A view over records with no copy, starting just past the hard image.
                    records.subList(lastHardImageIndex + 1, records.size)
                } else {
                    // With no hard image, every stroke record is drawn.
                    records
                }

                // Every PathOperation is drawn, including erase ones; drawBrushPath gets each
                // record's own properties.
                recordsAfterLastHardImage.filterIsInstance<OperationRecord.PathOperation>()
                    .forEach { operation ->
                        drawBrushPath(operation.path, operation.properties)
                    }

                // The stroke in progress is drawn above saved strokes until it is saved and
                // motionEvent goes Idle.
                if (paintBoardViewModel.motionEvent != MotionEvent.Idle) {
                    // Uses the live curPathProperty, so brush changes show during the stroke.
                    drawBrushPath(paintBoardViewModel.curPath, paintBoardViewModel.curPathProperty)
                }
                // Restoring to a layer's save count merges that layer down and pops every save
                // above it.
                canvasAll.restoreToCount(canvasBrush)

                // Layers are restored in the order they were made. The first restore drops the
                // count below all later ones.
                layerIds.forEach { layerId ->
                    canvasAll.restoreToCount(layerId)
                }

                // Brings the canvas back to its count from before the base layer, so no save
                // outlives this draw.
                canvasAll.restoreToCount(canvasBase)
            }
        }
    }
}

/**
 * 计算从起点到终点的线与画布边界的交点
 *
 * @param start 线段起点
 * @param end 线段终点
 * @param canvasWidth 画布宽度
 * @param canvasHeight 画布高度
 * @return 交点坐标，若无交点返回null
 */
private fun calculateBoundaryIntersection(
    start: Offset,
    end: Offset,
    canvasWidth: Float,
    canvasHeight: Float
): Offset? {
    // 检查两个点是否都有效
    if (start == Offset.Unspecified || end == Offset.Unspecified) {
        // No crossing is reported when either end has no position.
        return null
    }

    // The segment is start + t*(dx,dy), with t from 0 at start to 1 at end.
    val dx = end.x - start.x
    val dy = end.y - start.y

    // 计算与四条边的交点参数 t（表示为两点间直线的百分比）
    val tTop =
        if (dy != 0f) (0f - start.y) / dy else Float.MAX_VALUE  // 与顶部边界的交点
    // For a horizontal segment (dy = 0), MAX_VALUE fails the 0..1 test, so that edge is skipped.
    val tBottom =
        if (dy != 0f) (canvasHeight - start.y) / dy else Float.MAX_VALUE  // 与底部边界的交点
    // With the left edge at x = 0, t is how far along the segment x reaches 0.
    val tLeft =
        if (dx != 0f) (0f - start.x) / dx else Float.MAX_VALUE  // 与左侧边界的交点
    // For a vertical segment (dx = 0), the side edges are skipped the same way.
    val tRight =
        if (dx != 0f) (canvasWidth - start.x) / dx else Float.MAX_VALUE  // 与右侧边界的交点

    // 找到最小的有效t值（t在0到1之间）
    var minT = Float.MAX_VALUE

    // Only crossings between the two points that lie on the board's edges count, and the nearest
    // one to start wins.
    if (tTop in 0.0..1.0 && (start.x + dx * tTop) in 0f..canvasWidth) minT = minOf(minT, tTop)
    // Start (50,50), end (50,150) on a 100x100 board give tBottom 0.5, with x = 50 inside, so the
    // bottom edge counts.
    if (tBottom in 0.0..1.0 && (start.x + dx * tBottom) in 0f..canvasWidth) minT = minOf(minT, tBottom)
    // Start (50,50), end (-50,50) give tLeft 0.5, with y = 50 inside, so the left edge counts.
    if (tLeft in 0.0..1.0 && (start.y + dy * tLeft) in 0f..canvasHeight) minT = minOf(minT, tLeft)
    // Start (50,50), end (150,50) give tRight (100-50)/100 = 0.5, with y = 50 inside, so the right
    // edge counts.
    if (tRight in 0.0..1.0 && (start.y + dy * tRight) in 0f..canvasHeight) minT = minOf(minT, tRight)

    // 如果找到有效的交点，则计算实际坐标
    if (minT != Float.MAX_VALUE) {
        // With minT 0.5 from start (50,50) toward (150,50), the point is (100,50).
        val intersectionX = start.x + dx * minT
        // The coerceIn below only trims float rounding, since the chosen edge already lies within
        // 0..width or 0..height.
        val intersectionY = start.y + dy * minT

        // 确保交点在边界内
        return Offset(
            intersectionX.coerceIn(0f, canvasWidth),
            intersectionY.coerceIn(0f, canvasHeight)
        )
    }

    // Both ends inside, or a segment that never reaches the board's edges, gives no crossing.
    return null
}
