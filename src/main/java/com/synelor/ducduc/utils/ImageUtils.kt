package com.synelor.ducduc.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.geometry.Rect
import com.synelor.ducduc.urlPrefix
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

/** 裁剪输出图的最长边上限 */
private const val MAX_CROP_OUTPUT_SIDE = 2048

/** 工具类共用的 HTTP 客户端（下载原图、上传文件） */
internal val utilsHttpClient: OkHttpClient by lazy { OkHttpClient() }

/**
 * 图片在目标区域内的绘制尺寸与左上角位置（相对目标区域）。
 */
data class AspectRatioFitResult(
    val drawWidth: Float,
    val drawHeight: Float,
    val left: Float,
    val top: Float,
) {
    fun toRect(): RectF = RectF(left, top, left + drawWidth, top + drawHeight)
}

object ImageUtils {

    /** 等比缩放到完整放进目标区域（contain），并在目标区域内居中 */
    fun calculateAspectRatioFit(
        imgWidth: Int,
        imgHeight: Int,
        tarWidth: Float,
        tarHeight: Float,
    ): AspectRatioFitResult = fitCentered(imgWidth.toFloat(), imgHeight.toFloat(), tarWidth, tarHeight, cover = false)

    /** 等比缩放到铺满目标区域（cover，超出部分被裁掉），并在目标区域内居中 */
    fun calculateAspectRatioCover(
        originalWidth: Float,
        originalHeight: Float,
        containerWidth: Float,
        containerHeight: Float,
    ): AspectRatioFitResult = fitCentered(originalWidth, originalHeight, containerWidth, containerHeight, cover = true)

    private fun fitCentered(
        imgWidth: Float,
        imgHeight: Float,
        tarWidth: Float,
        tarHeight: Float,
        cover: Boolean,
    ): AspectRatioFitResult {
        if (imgWidth <= 0f || imgHeight <= 0f) return AspectRatioFitResult(0f, 0f, tarWidth / 2, tarHeight / 2)
        val widthRatio = tarWidth / imgWidth
        val heightRatio = tarHeight / imgHeight
        val ratio = if (cover) max(widthRatio, heightRatio) else minOf(widthRatio, heightRatio)
        val drawWidth = imgWidth * ratio
        val drawHeight = imgHeight * ratio
        return AspectRatioFitResult(drawWidth, drawHeight, (tarWidth - drawWidth) / 2, (tarHeight - drawHeight) / 2)
    }

    /**
     * 按裁剪页的预览把图片裁成裁剪框里看到的内容。预览中图片以 cover 方式铺满裁剪框、与裁剪框同心，
     * 再绕裁剪框中心依次平移（offset）、旋转（rotation，角度）、缩放（scale）。
     */
    fun cropBitmap(
        bitmap: Bitmap,
        cropRect: Rect,
        scale: Float,
        offsetX: Float,
        offsetY: Float,
        rotation: Float,
    ): Bitmap = cropTransformedBitmap(bitmap, cropRect, scale, offsetX, offsetY, rotation)

    /**
     * 读取原图字节：imagePath 可以是 base64 内容、本地文件路径、content/file Uri、
     * 完整网址或服务端的相对资源路径。读取失败返回 null。
     */
    fun originToByteArray(context: Context, imagePath: String): ByteArray? {
        return try {
            when {
                isBase64(imagePath) -> Base64.decode(imagePath.substringAfter("base64,"), Base64.DEFAULT)
                File(imagePath).isFile -> File(imagePath).readBytes()
                imagePath.startsWith("content://") || imagePath.startsWith("file://") ->
                    context.contentResolver.openInputStream(Uri.parse(imagePath))?.use { it.readBytes() }
                else -> {
                    val url = if (imagePath.startsWith("http")) imagePath else urlPrefix + imagePath
                    utilsHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) response.body?.bytes() else null
                    }
                }
            }
        } catch (e: Exception) {
            XMaxLog.e("ImageUtils", "originToByteArray($imagePath) failed: ${e.message}")
            null
        }
    }

    /** 把导出的画布图片存成本地文件，返回文件绝对路径；失败返回 null */
    fun byteArrayToOrigin(context: Context, bytes: ByteArray): String? {
        return try {
            val dir = File(context.cacheDir, "artwork").apply { mkdirs() }
            val file = File(dir, "origin_${System.currentTimeMillis()}.png")
            file.writeBytes(bytes)
            file.absolutePath
        } catch (e: Exception) {
            XMaxLog.e("ImageUtils", "byteArrayToOrigin failed: ${e.message}")
            null
        }
    }
}

/**
 * 裁剪的公共实现。输出图按原图的像素密度取裁剪框内的内容（至少与裁剪框同样大小），
 * 最长边不超过 MAX_CROP_OUTPUT_SIDE。
 */
internal fun cropTransformedBitmap(
    source: Bitmap,
    box: Rect,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    rotation: Float,
): Bitmap {
    require(box.width > 0f && box.height > 0f) { "empty crop box: $box" }
    val safeScale = if (scale > 0f) scale else 1f
    val fit = ImageUtils.calculateAspectRatioCover(source.width.toFloat(), source.height.toFloat(), box.width, box.height)
    // Source pixels per screen pixel at the current zoom; never below 1 so the output is at least box-sized.
    var density = max(source.width / fit.drawWidth / safeScale, 1f)
    val longest = max(box.width, box.height) * density
    if (longest > MAX_CROP_OUTPUT_SIDE) density *= MAX_CROP_OUTPUT_SIDE / longest
    val outWidth = (box.width * density).roundToInt().coerceAtLeast(1)
    val outHeight = (box.height * density).roundToInt().coerceAtLeast(1)

    val output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val centerX = box.center.x
    val centerY = box.center.y
    // Same transform order as the crop preview, then mapped from screen space into the output.
    canvas.scale(density, density)
    canvas.translate(-box.left, -box.top)
    canvas.translate(centerX + offsetX, centerY + offsetY)
    canvas.rotate(rotation)
    canvas.scale(safeScale, safeScale)
    canvas.translate(-centerX, -centerY)
    val imageRect = RectF(
        centerX - fit.drawWidth / 2f,
        centerY - fit.drawHeight / 2f,
        centerX + fit.drawWidth / 2f,
        centerY + fit.drawHeight / 2f,
    )
    canvas.drawBitmap(source, null, imageRect, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
    return output
}

/** 发布页裁剪：输出裁剪框中看到的内容 */
fun captureCroppedImage(
    sourceBitmap: Bitmap,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    rotation: Float,
    boxRect: Rect,
): Bitmap = cropTransformedBitmap(sourceBitmap, boxRect, scale, offsetX, offsetY, rotation)

/** 头像、背景、画板底图裁剪（图片以 cover 方式铺满裁剪框）：输出裁剪框中看到的内容 */
fun captureCroppedImageCover(
    sourceBitmap: Bitmap,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    rotation: Float,
    boxRect: Rect,
): Bitmap = cropTransformedBitmap(sourceBitmap, boxRect, scale, offsetX, offsetY, rotation)
