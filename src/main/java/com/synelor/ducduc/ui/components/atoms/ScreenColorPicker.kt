/*
 * Shows a full-screen dialog that copies the given window into a bitmap with PixelCopy, draws that
 * bitmap stretched over a canvas, and lets the user drag a circular magnifier over it to pick a
 * color. The capture runs once from a LaunchedEffect, and until it returns a preparing or failure
 * message is shown. During a drag, each touch offset is mapped from canvas coordinates to bitmap
 * pixels through calculatePixelPosition, using the canvas size recorded while drawing, and the
 * pixel there is sampled into selectedColor. drawMagnifierContent renders the zoomed region, grid
 * and center swatch, and when the drag ends the color and pixel coordinates go to onColorPicked
 * before the dialog is dismissed.
 */
package com.synelor.ducduc.ui.components.atoms

import android.graphics.Bitmap
import android.view.PixelCopy
import android.view.Window
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.ScreenColorInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 用于从屏幕上任意位置拾取颜色的组件
 *
 * @param window 可以获取显示屏幕的 Window
 * @param onColorPicked 当用户选择颜色时调用的回调
 * @param onDismiss 当取色器被关闭时调用的回调
 */
@Composable
fun ScreenColorPicker(
    window: Window,
    onColorPicked: (ScreenColorInfo) -> Unit,
    onDismiss: () -> Unit
) {
    // 屏幕截图位图
    var screenBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // 错误标记
    var isError by remember { mutableStateOf(false) }

    // 获取当前 Composable 的上下文（用于屏幕截图捕获）
    val context = LocalView.current.context

    // 密度上下文
    val density = LocalDensity.current

    // 放大镜中心位置处于屏幕中心
    var magnifierPosition by remember {
        // Starts at the middle of the display in pixels, e.g. (540, 1200) on a 1080x2400 display.
        mutableStateOf(
            Offset(
                x = context.resources.displayMetrics.widthPixels / 2f,
                y = context.resources.displayMetrics.heightPixels / 2f
            )
        )
    }

    // 放大镜尺寸
    val magnifierSize = 150.dp

    // 将dp尺寸转换为像素
    val magnifierSizePx = with(density) { magnifierSize.toPx() }

    // 主画布尺寸
    var mainCanvasSize by remember { mutableStateOf(Size.Zero) }

    // 当前选定的颜色（用于放大镜中心显示）
    var selectedColor by remember { mutableStateOf<Color?>(null) }

    // 当放大镜位置改变时更新选定颜色
    val pixelPosition by remember(magnifierPosition, screenBitmap, mainCanvasSize) {
        // Because remember is keyed on these three values, this derived state is rebuilt whenever
        // any of them changes. It yields the bitmap pixel under the magnifier, which the magnifier
        // view and the reported result both use.
        derivedStateOf {
            screenBitmap?.let { bitmap ->
                if (mainCanvasSize.width > 0 && mainCanvasSize.height > 0) {
                    // Example: a canvas of 1080x2340, a bitmap of 1080x2400 and a position of
                    // (540, 1170) give pixel (540, 1200).
                    calculatePixelPosition(
                        magnifierPosition, bitmap,
                        mainCanvasSize.width.toInt(), mainCanvasSize.height.toInt()
                    )
                } else {
                    // The canvas size stays zero until the Canvas has drawn once, so the pixel
                    // falls back to the top-left corner until then.
                    Pair(0, 0) // 默认安全值
                }
            } ?: Pair(0, 0)
        }
    }

    // 颜色采样函数
    fun sampleColorAtPosition(
        position: Offset,
        bitmap: Bitmap
    ): Color {
        // 将位置转换为位图像素坐标
        val (pixelX, pixelY) = calculatePixelPosition(
            position, bitmap,
            mainCanvasSize.width.toInt(),
            mainCanvasSize.height.toInt()
        )

        // 从位图中获取颜色值
        val pixel = bitmap.getPixel(pixelX, pixelY)
        // getPixel returns a packed ARGB int, which the Color(Int) constructor reads as-is.
        return Color(pixel)
    }

    // 设置常量
    val borderWidth = 5f
    // borderWidth and selectedColorWidth are stroke widths in pixels for the two rings drawn
    // around the magnifier.
    val selectedColorWidth = 10f
    // With a factor of 3, each bitmap pixel covers about three magnifier pixels on each axis.
    val zoomFactor = 3f
    // Number of grid cells along each side of the magnifier.
    val gridCells = 10

    // 用于捕获屏幕截图的函数
    val screenshotEffect = remember {
        // The lambda is remembered once, so it keeps the window and context it captured in the
        // first composition.
        suspend {
            // The capture runs off the main thread, and the PixelCopy result callback is delivered
            // on the decor view's handler.
            withContext(Dispatchers.IO) {
                try {
                    val displayMetrics = context.resources.displayMetrics
                    // The target bitmap uses the display metrics size, which can differ from the
                    // canvas size; calculatePixelPosition rescales between the two.
                    val bitmap = Bitmap.createBitmap(
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        Bitmap.Config.ARGB_8888
                    )

                    // 截屏
                    val result = suspendCancellableCoroutine<Int> { continuation ->
                        PixelCopy.request(
                            window,
                            null,
                            bitmap,
                            { copyResult: Int ->
                                continuation.resume(copyResult)
                            },
                            window.decorView.handler
                        )

                        // If the waiting coroutine is cancelled, for example because the picker
                        // leaves composition before the copy completes, the bitmap is recycled.
                        continuation.invokeOnCancellation {
                            bitmap.recycle()
                        }
                    }

                    // Only SUCCESS keeps the bitmap. Any other result code recycles it and yields
                    // null, which the launching effect turns into the error state.
                    if (result == PixelCopy.SUCCESS) {
                        bitmap
                    } else {
                        bitmap.recycle()
                        null
                    }
                } catch (_: Exception) {
                    // An exception thrown while creating the bitmap or requesting the copy is
                    // treated the same as a failed copy.
                    null
                }
            }
        }
    }

    // 启动时捕获屏幕截图
    LaunchedEffect(Unit) {
        // Runs once when the picker enters composition.
        val bitmap = screenshotEffect()
        if (bitmap != null) {
            screenBitmap = bitmap
        } else {
            // The error flag only changes the message text, because the message Column is shown
            // whenever isError is set or the bitmap is still null.
            isError = true
        }
    }

    // 组件销毁时回收位图
    DisposableEffect(Unit) {
        onDispose {
            // Frees the captured bitmap when the picker leaves composition, after which nothing
            // draws it.
            screenBitmap?.recycle()
        }
    }

    // Dialog 属性
    val properties = DialogProperties(
        dismissOnBackPress = true,
        dismissOnClickOutside = true,
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = false
    )

    // With the platform default width off and decorFitsSystemWindows false, the content can span
    // the whole window, so the canvas covers the same area the screenshot shows.
    Dialog(
        onDismissRequest = onDismiss,
        properties = properties
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.3f)),
            contentAlignment = Alignment.TopStart
        ) {
            // 错误或加载状态显示
            if (isError || screenBitmap == null) {
                // Shown while the capture is pending and after a failure; the canvas below it only
                // appears once a bitmap exists.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 100.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = if (isError) stringResource(R.string.screenshot_failed)
                        else stringResource(R.string.screenshot_preparing),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The bitmap passed to the gesture and draw lambdas is the one set by the single
            // capture, so keying pointerInput on Unit never leaves them holding a stale bitmap.
            screenBitmap?.let { bitmap ->
                // 主截图显示
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // A drag starts only after the pointer moves past the touch slop, so a
                            // plain tap picks nothing. onDragEnd reports the derived pixelPosition
                            // together with the last sampled color, and dismisses even when no
                            // color was sampled.
                            detectDragGestures(
                                onDragStart = { offset ->
                                    // 将放大镜移动到触点并采样颜色
                                    magnifierPosition = offset
                                    selectedColor = sampleColorAtPosition(offset, bitmap)
                                },
                                onDragEnd = {
                                    // 拖动结束时提交选定颜色并关闭
                                    val (pixelX, pixelY) = pixelPosition
                                    selectedColor?.let { color ->
                                        onColorPicked(ScreenColorInfo(color, pixelX, pixelY))
                                    }
                                    onDismiss()
                                }
                            ) { change, dragAmount ->
                                change.consume()
                                // The position itself is not clamped, so the magnifier can be
                                // dragged past the edges; only the sampled pixel is kept inside
                                // the bitmap by calculatePixelPosition.
                                magnifierPosition += dragAmount
                                // Resampled on every move event so the ring color and center
                                // swatch follow the finger.
                                selectedColor = sampleColorAtPosition(magnifierPosition, bitmap)
                            }
                        }
                ) {
                    // 绘制屏幕截图
                    drawImage(
                        image = bitmap.asImageBitmap(),
                        dstSize = IntSize(size.width.toInt(), size.height.toInt())
                    )

                    // 更新主画布尺寸
                    mainCanvasSize = Size(
                        width = size.width,
                        height = size.height
                    )
                }

                // 可拖动的放大镜
                Box(
                    modifier = Modifier
                        .offset(
                            x = with(density) { (magnifierPosition.x - magnifierSizePx / 2).toDp() },
                            y = with(density) { (magnifierPosition.y - magnifierSizePx / 2).toDp() }
                        )
                        .size(magnifierSize),
                    contentAlignment = Alignment.TopStart
                ) {
                    // 放大镜容器
                    Surface(
                        modifier = Modifier
                            .drawBehind {
                                // 使用选中的颜色或默认颜色
                                val color = selectedColor ?: Color.White

                                // Strokes are centered on their radius. The colored stroke, 30px
                                // wide and centered at radius + 15, spans from the edge out to
                                // radius + 30. The gray stroke, 10px wide and centered at radius +
                                // 5, covers the inner 10px of it, leaving a gray band next to the
                                // edge and a 20px colored band outside.
                                val radius = size.width / 2f

                                // Falls back to white before any color has been sampled.
                                drawCircle(
                                    color = color,
                                    radius = (radius + borderWidth + selectedColorWidth),
                                    style = Stroke((borderWidth + selectedColorWidth) * 2)
                                )

                                // Drawn second so that it paints over the inner part of the
                                // colored ring.
                                drawCircle(
                                    color = Color.Gray,
                                    radius = (radius + borderWidth),
                                    style = Stroke(borderWidth * 2)
                                )
                            },
                        shape = CircleShape,
                        color = Color.White,
                        elevation = 8.dp
                    ) {
                        // 将放大镜位置转换为位图像素坐标
                        val (pixelX, pixelY) = pixelPosition

                        // 放大镜内容
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .drawBehind {
                                    // 绘制放大镜背景和网格
                                    drawMagnifierContent(
                                        this,
                                        bitmap,
                                        pixelX,
                                        pixelY,
                                        size,
                                        zoomFactor,
                                        gridCells,
                                        selectedColor
                                    )
                                }
                        )
                    }
                }
            }
        }
    }
}

// 放大镜内容绘制函数
private fun drawMagnifierContent(
    drawScope: DrawScope,
    bitmap: Bitmap,
    pixelX: Int,
    pixelY: Int,
    size: Size,
    zoomFactor: Float,
    gridCells: Int,
    selectedColor: Color?
) {
    // 计算源区域（要放大的区域）
    val sourceWidth = (size.width / zoomFactor).toInt()
    // The source region is the magnifier size divided by the zoom factor, e.g. 412 / 3 gives a
    // 137-pixel square.
    val sourceHeight = (size.height / zoomFactor).toInt()
    // The region is centered on the picked pixel but clamped to start inside the bitmap. Near the
    // left edge, e.g. pixelX 30 gives 30 - 68 = -38, clamped to 0, so the picked pixel is no
    // longer in the center of the view.
    val sourceX = (pixelX - sourceWidth / 2).coerceIn(0, bitmap.width - 1)
    val sourceY = (pixelY - sourceHeight / 2).coerceIn(0, bitmap.height - 1)

    // 确保源尺寸不超出位图边界
    val actualWidth = sourceWidth.coerceAtMost(bitmap.width - sourceX)
    // Near the right or bottom edge the region shrinks, e.g. sourceX 1011 on a 1080-wide bitmap
    // gives width 69. That narrower strip is still stretched to the full destination, so the zoom
    // grows along that axis.
    val actualHeight = sourceHeight.coerceAtMost(bitmap.height - sourceY)

    // 创建圆形裁剪区域
    val path = Path().apply {
        // The oval fills the square magnifier bounds, so the clip is a circle matching the Surface
        // shape.
        addOval(Rect(0f, 0f, size.width, size.height))
    }

    // Saving and restoring the canvas around the clip keeps the circular clip from affecting
    // drawing done after this function.
    with(drawScope.drawContext) {
        // Saved so the finally block can put the draw context size back.
        val previousSize = this.size
        canvas.save()

        try {
            // 按圆形裁剪
            transform.clipPath(path, ClipOp.Intersect)

            // 直接绘制放大后的原始像素，不使用 ColorFilter
            drawScope.drawImage(
                image = bitmap.asImageBitmap(),
                srcOffset = IntOffset(sourceX, sourceY),
                srcSize = IntSize(actualWidth, actualHeight),
                dstOffset = IntOffset.Zero,
                dstSize = IntSize(size.width.toInt(), size.height.toInt())
            )

            // 绘制网格
            val cellSize = size.width / gridCells
            // The inclusive range draws gridCells + 1 lines per axis, e.g. 11 lines bounding 10
            // cells, with the outermost lines on the edges. Because cellSize is taken from the
            // width, this relies on the magnifier being square.
            for (i in 0..gridCells) {
                val pos = i * cellSize

                // 水平线
                drawScope.drawLine(
                    color = Color.Gray,
                    start = Offset(0f, pos),
                    end = Offset(size.width, pos),
                    strokeWidth = 1f
                )

                // 垂直线
                drawScope.drawLine(
                    color = Color.Gray,
                    start = Offset(pos, 0f),
                    end = Offset(pos, size.height),
                    strokeWidth = 1f
                )
            }

            // 绘制中心目标
            val targetSize = (size.width / (gridCells * 1.5f))
            // The target is centered in the magnifier; e.g. 412 / 15 is about 27.5px, roughly two
            // thirds of a 41.2px cell.
            val targetOffset = (size.width / 2) - (targetSize / 2)
            val targetY = (size.height / 2) - (targetSize / 2)

            // 绘制中心目标颜色显示
            drawScope.drawRect(
                color = selectedColor ?: Color.Transparent, // 直接使用选定颜色
                topLeft = Offset(targetOffset, targetY),
                size = Size(targetSize, targetSize)
            )

            // 绘制目标边框
            drawScope.drawRect(
                color = Color.White,
                topLeft = Offset(targetOffset, targetY),
                size = Size(targetSize, targetSize),
                style = Stroke(width = 2f)
            )
        } finally {
            // Runs even if drawing throws, so the clip is always undone.
            canvas.restore()
            this.size = previousSize
        }
    }
}

// 计算像素坐标的辅助函数
fun calculatePixelPosition(
    position: Offset,
    bitmap: Bitmap,
    canvasWidth: Int,
    canvasHeight: Int
): Pair<Int, Int> {
    // 确保画布尺寸有效
    if (canvasWidth <= 0 || canvasHeight <= 0) {
        // Guards the division below against a zero or negative canvas size.
        return Pair(0, 0) // 默认安全值
    }

    // Scales linearly from canvas to bitmap and truncates, then clamps to 0 .. width - 1. For
    // example, x = 1079.9 on a 1080 canvas with a 1080 bitmap gives 1079, and x = -10 clamps to 0.
    val pixelX = (position.x * bitmap.width / canvasWidth).toInt().coerceIn(0, bitmap.width - 1)
    val pixelY = (position.y * bitmap.height / canvasHeight).toInt().coerceIn(0, bitmap.height - 1)

    // The coordinates are always inside the bitmap when the canvas size is positive, so getPixel
    // can be called with them directly.
    return Pair(pixelX, pixelY)
}
