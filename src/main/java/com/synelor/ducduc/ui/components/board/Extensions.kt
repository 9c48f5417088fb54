/*
 * Helpers for the drawing board that convert between Compose and Android graphics types and render
 * strokes and imported images onto a canvas. drawBrushPath chooses between Compose drawing and the
 * native canvas according to the brush type. Native-canvas branches exist because blur mask
 * filters are set on an android.graphics.Paint. applyCanvasTransformation builds the pivot-centred
 * translate, rotate and scale, and drawImportedImageOnCanvas wraps it in save and restore so the
 * transform applies only to the image it draws.
 */
package com.synelor.ducduc.ui.components.board

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.synelor.ducduc.utils.ImageUtils

/**
 * Runs the point through the whole matrix, including any rotation or scale, not only its
 * translation.
 */
fun Offset.toCanvasPositionWithMatrix(translationMatrix: Matrix): Offset {
    val point = floatArrayOf(x, y)
    // mapPoints writes the mapped coordinates back into the same array, so the result is read from
    // point afterwards.
    translationMatrix.mapPoints(point)
    return Offset(point[0], point[1])
}

/**
 * Copies the pixels into a new ARGB_8888 Android bitmap of the same size instead of wrapping the
 * Compose bitmap.
 */
fun ImageBitmap.asAndroidBitmap(): Bitmap {
    val pixels = IntArray(width * height) // 创建数组存储像素
    // Fills the array row by row, so index y * width + x holds pixel (x, y), which is the layout
    // createBitmap expects.
    this.readPixels(pixels) // 读取 ImageBitmap 的像素数据到数组
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}

fun DrawScope.drawBrushPath(path: Path, property: PathProperties) {
    when (property.brushType) {
        BrushType.Normal -> {
            drawPath(
                path = path,
                color = property.color,
                style = Stroke(
                    width = property.strokeWidth,
                    cap = property.strokeCap,
                    join = property.strokeJoin
                )
            )
        }
        // BlendMode.Clear wipes the destination pixels under the stroke to transparent, so the
        // transparent colour passed here has no effect on the result.
        BrushType.Erase -> {
            drawPath(
                path = path,
                color = Color.Transparent,
                style = Stroke(
                    width = property.strokeWidth,
                    cap = property.strokeCap,
                    join = property.strokeJoin
                ),
                blendMode = BlendMode.Clear
            )
        }
        // Marker strokes are drawn exactly like Normal strokes.
        BrushType.Marker -> {
            drawPath(
                path = path,
                color = property.color,
                style = Stroke(
                    width = property.strokeWidth,
                    cap = property.strokeCap,
                    join = property.strokeJoin
                )
            )
        }
        // Compose drawPath takes no mask filter, so this branch draws through the native canvas,
        // with round cap and join fixed instead of the property's cap and join.
        BrushType.Neon -> {
            // 通过原生 Paint 的模糊滤镜实现发光效果
            drawContext.canvas.nativeCanvas.apply {
                val paint = android.graphics.Paint().apply {
                    color = property.color.toArgb()
                    strokeWidth = property.strokeWidth
                    style = android.graphics.Paint.Style.STROKE
                    strokeCap = android.graphics.Paint.Cap.ROUND
                    strokeJoin = android.graphics.Paint.Join.ROUND
                    // NORMAL blurs both inside and outside the edge; the radius is half the stroke
                    // width, so a 20 px stroke gets a 10 px glow.
                    maskFilter = android.graphics.BlurMaskFilter(
                        property.strokeWidth * 0.5f,
                        android.graphics.BlurMaskFilter.Blur.NORMAL
                    )
                }
                drawPath(path.asAndroidPath(), paint)
            }
        }
        BrushType.Spray -> {
            // 通过原生 Paint 的实心模糊滤镜实现喷枪效果
            drawContext.canvas.nativeCanvas.apply {
                val paint = android.graphics.Paint().apply {
                    color = property.color.toArgb()
                    strokeWidth = property.strokeWidth
                    style = android.graphics.Paint.Style.STROKE
                    strokeCap = android.graphics.Paint.Cap.ROUND
                    strokeJoin = android.graphics.Paint.Join.ROUND
                    // SOLID keeps the stroke's interior solid and blurs only outward, with radius
                    // 0.8 × width, so a 20 px stroke gets a 16 px haze.
                    maskFilter = android.graphics.BlurMaskFilter(
                        property.strokeWidth * 0.8f,
                        android.graphics.BlurMaskFilter.Blur.SOLID
                    )
                }
                drawPath(path.asAndroidPath(), paint)
            }
        }
    }
}

/**
 * Rotation is in degrees, and both rotation and scale pivot on the canvas centre before the
 * translation offset is applied.
 */
fun Canvas.applyCanvasTransformation(
    canvasWidth: Float,
    canvasHeight: Float,
    translation: Offset,
    rotation: Float,
    scale: Float
) {
    val pivotX = canvasWidth / 2
    val pivotY = canvasHeight / 2
    // The steps run last to first on each point: shift so the centre is at the origin, scale,
    // rotate, then move the centre back plus translation. With a 200×100 canvas and scale 2, (0,0)
    // becomes (-100,-50) while the centre (100,50) stays put.
    translate(pivotX + translation.x, pivotY + translation.y)
    rotate(rotation)
    this.scale(scale, scale)
    translate(-pivotX, -pivotY)
}

fun drawImportedImageOnCanvas(
    canvas: Canvas,
    importedImage: ImportedImage,
    canvasWidth: Float,
    canvasHeight: Float
) {
    // Draws onto the given canvas through its own save and restore, so callers keep their matrix
    // unchanged afterwards.
    val image = importedImage.image

    // 使用原生的 android.graphics.Canvas
    canvas.apply {
        // 保存当前的 Canvas 状态
        val save = save()

        // 计算图像的边界矩形
        val aspectRatioFit = ImageUtils.calculateAspectRatioFit(
            image.width,
            image.height,
            canvasWidth,
            canvasHeight
        )
        // The fitted rectangle was computed before this call, so it is measured in untransformed
        // canvas coordinates and then moved together with the bitmap by the transform.
        canvas.applyCanvasTransformation(
            canvasWidth,
            canvasHeight,
            importedImage.translate,
            importedImage.rotation,
            importedImage.scale
        )
        // 使用原生 Canvas 的 drawBitmap 方法渲染 ImportedImage
        drawBitmap(
            image,
            null,
            aspectRatioFit.toRect(),
            Paint()
        )

        // 恢复 Canvas 的原始状态
        restoreToCount(save)
    }
}
