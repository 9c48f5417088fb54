/*
 * Bitmap helpers for loading, drawing, encoding and saving images. getBitmapFromSource dispatches
 * a string to base64 decoding, a direct file decode or the Coil-based loader, while
 * getBitmapFromUri handles local Uris with downsampling and EXIF rotation. The compositing,
 * watermark and blur helpers draw into new ARGB_8888 bitmaps, so their inputs are not modified.
 * The save helpers write PNG, either to MediaStore (with a pending flag on Q and above) or to a
 * cache subfolder. The loaders and the gallery save switch to Dispatchers.IO themselves, while
 * blur and QR encoding run on the caller's thread.
 */
package com.synelor.ducduc.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import androidx.exifinterface.media.ExifInterface
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

private const val TAG = "BitmapUtils"

/** 解码本地图片时最长边的上限，避免相机原图占用过多内存 */
private const val MAX_DECODE_SIDE = 4096

/**
 * Accepts base64 characters with embedded line breaks and at most two trailing '='. The URL-safe
 * '-' and '_' are not accepted.
 */
private val BASE64_PATTERN = Regex("^[A-Za-z0-9+/\\r\\n]+={0,2}$")

/** PNG、JPEG、GIF、WebP、BMP 文件头的 base64 编码开头 */
private val IMAGE_BASE64_HEADS = listOf("iVBORw0KGgo", "/9j/", "R0lGOD", "UklGR", "Qk")

/**
 * 是否为 base64 编码的图片内容（可带 data:image/...;base64, 前缀）：字符合法、长度为 4 的倍数，
 * 且以常见图片格式的文件头开始，所以资源路径不会被误判。
 */
fun isBase64(value: String?): Boolean {
    if (value.isNullOrBlank()) return false
    // Everything up to and including "base64," is dropped, so data URIs and bare bodies are tested
    // alike; a string without that marker is kept whole.
    val body = value.substringAfter("base64,").trim()
    // Short strings and bodies without a known image head are rejected before the regex runs; for
    // example, a relative path such as "img/a.png" fails here.
    if (body.length < 16 || IMAGE_BASE64_HEADS.none { body.startsWith(it) }) return false
    // Length is checked with line breaks removed, because wrapped base64 contains them. For
    // example, 76 characters plus "\n" plus 4 characters counts as 80, a multiple of 4.
    val compact = body.filterNot { it == '\n' || it == '\r' }
    return compact.length % 4 == 0 && BASE64_PATTERN.matches(body)
}

/** 扩展写法，同 isBase64(value) */
@JvmName("isBase64Ext")
fun String?.isBase64(): Boolean = isBase64(this)

/** PNG 编码后转 base64（不换行、不带 data: 前缀） */
fun bitmapToBase64String(bitmap: Bitmap): String {
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}

/** base64 图片内容解码；内容无效时返回 null */
fun getBitmapFromBase64(base64: String?): ImageBitmap? {
    if (base64.isNullOrBlank()) return null
    return try {
        // Base64.DEFAULT accepts line breaks, and malformed input throws the
        // IllegalArgumentException caught below. decodeByteArray returns null for bytes that are
        // not an image.
        val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    } catch (e: IllegalArgumentException) {
        XMaxLog.e(TAG, "getBitmapFromBase64 failed: ${e.message}")
        null
    }
}

/** 画布大小的全透明白色图片（base64），用作没有涂鸦时的涂鸦层 */
fun createTransparentWhiteImageBase64(width: Int, height: Int): String {
    // Sizes are clamped to at least 1 because createBitmap rejects 0; for example, 0 x 300 gives a
    // 1 x 300 image.
    val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.argb(0, 255, 255, 255))
    return bitmapToBase64String(bitmap)
}

/**
 * 把贴纸、文字层（overlay）按底图尺寸叠到底图上，返回新图；任一为空时返回另一个。
 */
fun compositeBitmaps(base: ImageBitmap?, overlay: ImageBitmap?): ImageBitmap? {
    if (base == null) return overlay
    if (overlay == null) return base
    // A mutable ARGB_8888 copy leaves the original unchanged and can still be drawn into when the
    // base is a hardware bitmap.
    val result = base.asAndroidBitmap().copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(result)
    // A null source rect with a full-size destination rect stretches the whole overlay to the
    // base's size. Hardware overlays are copied to software first, and FILTER_BITMAP_FLAG smooths
    // the scaling.
    canvas.drawBitmap(
        overlay.asAndroidBitmap().let { if (it.config == Bitmap.Config.HARDWARE) it.copy(Bitmap.Config.ARGB_8888, false) else it },
        null,
        Rect(0, 0, result.width, result.height),
        Paint(Paint.FILTER_BITMAP_FLAG),
    )
    return result.asImageBitmap()
}

/**
 * 给要保存或分享的图片加水印：右下角两行，应用名称与 "@作者"，字号随图片宽度变化。
 * 海外版用拉丁字体的粗体，国内版用系统默认粗体。返回新图，原图不变。
 */
fun addWatermark(
    context: Context,
    bitmap: Bitmap,
    userName: String?,
    isOversea: Boolean = EnvironmentConfig.isOversea(),
): Bitmap {
    val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(result)
    // Text size is width / 28, clamped. A 1080 px width gives about 38.6, 280 px hits the floor of
    // 14, and 2000 px hits the cap of 64.
    val textSize = (result.width / 28f).coerceIn(14f, 64f)
    val margin = textSize * 0.8f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = 220
        this.textSize = textSize
        typeface = Typeface.create(if (isOversea) Typeface.SANS_SERIF else Typeface.DEFAULT, Typeface.BOLD)
        textAlign = Paint.Align.RIGHT
        setShadowLayer(textSize / 6f, 0f, 0f, Color.argb(128, 0, 0, 0))
    }
    val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
    // Blank names are dropped, so the watermark can have two, one or no lines.
    val lines = listOfNotNull(appName.takeIf { it.isNotBlank() }, userName?.takeIf { it.isNotBlank() }?.let { "@$it" })
    var baseline = result.height - margin
    // Lines are drawn from the bottom up: the last one sits on the bottom margin, and each earlier
    // one moves up by 1.3 x textSize, right-aligned at width - margin.
    for (line in lines.asReversed()) {
        canvas.drawText(line, result.width - margin, baseline, paint)
        baseline -= textSize * 1.3f
    }
    return result
}

/**
 * 模糊（三次盒式模糊，近似高斯）。radius < 1 时返回原图，否则返回新图。
 */
fun Bitmap.blur(radius: Int): Bitmap {
    if (radius < 1) return this
    val width = width
    val height = height
    val pixels = IntArray(width * height)
    // getPixels cannot read hardware bitmaps, so those are copied to software first.
    val source = if (config == Bitmap.Config.HARDWARE) copy(Bitmap.Config.ARGB_8888, false) else this
    source.getPixels(pixels, 0, width, 0, 0, width, height)
    val buffer = IntArray(pixels.size)
    // Three box passes per axis approximate a Gaussian of the same radius.
    val boxRadius = (radius / 3).coerceAtLeast(1)
    // Each round blurs the rows from pixels into buffer, then the columns back into pixels, so
    // after the loop pixels holds the result.
    repeat(3) {
        boxBlur(pixels, buffer, width, height, boxRadius, vertical = false)
        boxBlur(buffer, pixels, width, height, boxRadius, vertical = true)
    }
    // The result is always a new ARGB_8888 bitmap, even when the source was already a software
    // bitmap.
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    result.setPixels(pixels, 0, width, 0, 0, width, height)
    return result
}

/**
 * 一维盒式模糊：vertical 为 false 时逐行、为 true 时逐列，对每个像素取 [-r, r] 窗口内 ARGB 各通道的均值，
 * 边界处按边缘像素延伸。
 */
private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, r: Int, vertical: Boolean) {
    // A line is a row for the horizontal pass and a column for the vertical pass; length is the
    // pixel count along it.
    val lines = if (vertical) width else height
    val length = if (vertical) height else width
    val window = 2 * r + 1
    for (line in 0 until lines) {
        // Clamping positions to the line's ends repeats edge pixels, so reads from the window
        // never go out of bounds.
        fun index(pos: Int): Int {
            val p = pos.coerceIn(0, length - 1)
            return if (vertical) p * width + line else line * width + p
        }
        var a = 0; var red = 0; var green = 0; var blue = 0
        // Seeds the running sums with the window centred on position 0; negative positions read
        // the first pixel.
        for (i in -r..r) {
            val c = src[index(i)]
            a += c ushr 24; red += (c shr 16) and 0xFF; green += (c shr 8) and 0xFF; blue += c and 0xFF
        }
        for (pos in 0 until length) {
            // Integer division truncates each channel's average; for example, red values 7, 8, 8
            // over a window of 3 sum to 23 and give 7.
            dst[index(pos)] = ((a / window) shl 24) or ((red / window) shl 16) or ((green / window) shl 8) or (blue / window)
            // Slides the window one step by dropping the pixel at pos - r and adding the one at
            // pos + r + 1, so a line costs time linear in its length whatever r is.
            val out = src[index(pos - r)]
            val inc = src[index(pos + r + 1)]
            a += (inc ushr 24) - (out ushr 24)
            red += ((inc shr 16) and 0xFF) - ((out shr 16) and 0xFF)
            green += ((inc shr 8) and 0xFF) - ((out shr 8) and 0xFF)
            blue += (inc and 0xFF) - (out and 0xFF)
        }
    }
}

/**
 * 用应用的 Coil 图片加载器加载图片（网络地址走磁盘缓存，也支持 content/file Uri），
 * 返回可在 Canvas 上使用的软件位图；失败返回 null。
 */
suspend fun getBitmapFromRemoteUri(context: Context, uri: Uri): Bitmap? {
    // allowHardware(false) asks Coil for a software bitmap, which Canvas drawing and getPixels
    // both need.
    val request = ImageRequest.Builder(context)
        .data(uri)
        .allowHardware(false)
        .build()
    val result = context.imageLoader.execute(request)
    if (result !is SuccessResult) {
        XMaxLog.e(TAG, "getBitmapFromRemoteUri($uri) failed")
        return null
    }
    val drawable = result.drawable
    // A non-bitmap drawable is rasterised by toBitmap at its intrinsic size.
    return (drawable as? BitmapDrawable)?.bitmap ?: drawable.toBitmap()
}

/**
 * 解码本地图片（相册 content Uri 或 file Uri），按 EXIF 方向摆正，过大的图片按 2 的幂缩小。
 * 无法读取或解码时抛出 IOException。
 */
suspend fun getBitmapFromUri(context: Context, uri: Uri): Bitmap = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // The Uri is opened three times (bounds, pixels, EXIF) because each decode reads its stream to
    // the end.
    val stream = resolver.openInputStream(uri) ?: throw IOException("cannot open $uri")
    // With inJustDecodeBounds the call returns null and only fills in the size.
    stream.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sampleSize = 1
    // Doubles the sample size until both sides fit. For example, 9000 x 6000 needs 4, because at 2
    // the width 4500 still exceeds 4096. A failed bounds read gives -1 sides, so the loop does not
    // run.
    while (bounds.outWidth / sampleSize > MAX_DECODE_SIDE || bounds.outHeight / sampleSize > MAX_DECODE_SIDE) {
        sampleSize *= 2
    }
    val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
    val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        ?: throw IOException("cannot decode $uri")
    // A failed EXIF read falls back to 0 degrees instead of failing the whole load.
    val degrees = try {
        resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
    } catch (e: IOException) {
        0
    }
    if (degrees == 0) {
        decoded
    } else {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // filter = true smooths the rotated pixels; for 90 or 270 degrees the result's width and
        // height are swapped.
        Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
    }
}

/**
 * 按来源读取图片：base64 内容、本地文件路径、带 scheme 的地址，或服务端的相对资源路径（加资源前缀）。
 */
suspend fun getBitmapFromSource(context: Context, source: String): ImageBitmap? {
    if (source.isBlank()) return null
    // Base64 must be checked first, because a body such as "/9j/..." also starts with '/' and
    // would otherwise be taken as a file path.
    if (isBase64(source)) return getBitmapFromBase64(source)
    val file = File(source)
    if (source.startsWith("/") && file.isFile) {
        return withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() }
    }
    // A string without a scheme is treated as a server-relative path and prefixed with urlPrefix.
    val uri = if (source.contains("://")) Uri.parse(source) else Uri.parse(urlPrefix + source)
    return getBitmapFromRemoteUri(context, uri)?.asImageBitmap()
}

/**
 * 以 PNG 保存到系统相册（Pictures/<应用名>），返回媒体库中的 Uri；失败返回 null。
 */
suspend fun saveBitmapToGallery(context: Context, bitmap: Bitmap, fileName: String): Uri? = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    // Uses the folder name "Pictures" when the app label is blank.
    val albumName = context.applicationInfo.loadLabel(context.packageManager).toString().ifBlank { "Pictures" }
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // DATE_ADDED is stored in seconds, hence the division by 1000.
        put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$albumName")
            // IS_PENDING = 1 hides the entry from other apps until the write finishes and the flag
            // is reset to 0.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
    }
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    if (uri == null) {
        XMaxLog.e(TAG, "saveBitmapToGallery: MediaStore insert failed")
        return@withContext null
    }
    try {
        // A null output stream and a false return from compress() both count as failure.
        val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        if (!written) throw IOException("cannot write $uri")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
        }
        uri
    } catch (e: Exception) {
        XMaxLog.e(TAG, "saveBitmapToGallery failed: ${e.message}")
        // Deletes the partly written entry so no broken image is left in the gallery.
        resolver.delete(uri, null, null)
        null
    }
}

/**
 * 把裁剪结果存成缓存目录里的 PNG，返回 file Uri（供上传或作为路由参数）；失败返回 null。
 */
fun saveBitmapToTempFile(context: Context, bitmap: Bitmap): Uri? {
    return try {
        // All crops go to cacheDir/crop; mkdirs leaves an existing folder as it is.
        val dir = File(context.cacheDir, "crop").apply { mkdirs() }
        val file = File(dir, "crop_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    } catch (e: IOException) {
        XMaxLog.e(TAG, "saveBitmapToTempFile failed: ${e.message}")
        null
    }
}

/**
 * 生成二维码位图（纠错等级默认 L，边距 1 格）。内容为空或编码失败时返回 null。
 */
fun generateQRCode(
    content: String,
    size: Int = 512,
    foregroundColor: Int = Color.BLACK,
    backgroundColor: Int = Color.WHITE,
): Bitmap? {
    // Empty content or a non-positive size returns null before any encoding happens.
    if (content.isEmpty() || size <= 0) return null
    return try {
        // The UTF-8 character set lets non-ASCII content encode, and MARGIN 1 keeps a quiet zone
        // one module wide.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                // BitMatrix is indexed [x, y]; set bits take the foreground colour and clear bits
                // the background colour.
                pixels[y * size + x] = if (matrix[x, y]) foregroundColor else backgroundColor
            }
        }
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, size, 0, 0, size, size)
        }
    } catch (e: Exception) {
        XMaxLog.e(TAG, "generateQRCode failed: ${e.message}")
        null
    }
}

/** 海报上的二维码：color 为二维码底色（与海报底色一致），码点为黑色 */
fun generateQRCode(content: String, color: Int): Bitmap? =
    generateQRCode(content, backgroundColor = color)

/**
 * 视频时长，格式 mm:ss（满一小时为 h:mm:ss）；读取失败返回空串。
 */
fun getVideoDuration(context: Context, uri: Uri): String {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, uri)
        // A missing or non-numeric duration returns "" from inside the try, and finally still
        // releases the retriever.
        val millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            ?: return ""
        // For example, 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s and shows as 1:02:05;
        // 65,000 ms shows as 01:05.
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%02d:%02d", minutes, seconds)
    } catch (e: Exception) {
        ""
    } finally {
        try {
            // An error on release is only logged and does not change the returned value.
            retriever.release()
        } catch (e: Exception) {
            XMaxLog.e(TAG, "release retriever failed: ${e.message}")
        }
    }
}
