/*
 * Downloads a GIF from a URL, decodes it frame by frame with Glide's GIF decoder, passes each
 * frame through addWatermark, and re-encodes the frames with their original delays. The download
 * runs on a one-off executor, but the caller's thread blocks until it finishes, so the whole call
 * is synchronous and throws on failure. Encoding always goes through a temporary file in the cache
 * directory, which is then copied into either a MediaStore entry or a cache file.
 */
package com.synelor.ducduc.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.waynejo.androidndkgif.GifEncoder
import com.synelor.ducduc.config.EnvironmentConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

object GifWatermarkUtil {

    enum class WatermarkPosition {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * 从URL加载GIF并添加水印
     * @param context 上下文，用于访问资源
     * @param gifUrl GIF的URL地址
     * @param user 水印文本
     * @param outputFileName 输出文件名
     * @param isSaveToGallery 是否保存到相册（true：相册，false：临时目录）
     * @return 保存后的文件路径
     */
    fun downloadGifToWithWatermark(
        context: Context,
        gifUrl: String,
        user: String = "",
        outputFileName: String,
        isSaveToGallery: Boolean = false
    ): String {
        // These are filled inside the try block and checked only after it, so any failure is
        // rethrown to the caller.
        var resultPath: String? = null
        var error: Exception? = null
        
        // This is counted down in the finally block on the same thread, so the await below returns
        // immediately.
        val latch = CountDownLatch(1)
        
        try {
            // 从URL加载GIF数据（在后台线程执行）
            val gifExecutor = Executors.newSingleThreadExecutor()
            // The executor is shut down right after submitting, and get() blocks until the bytes
            // arrive. A network error surfaces as an ExecutionException, which is caught below.
            val gifData = gifExecutor.submit<ByteArray> {
                val url = URL(gifUrl)
                url.openStream().use { stream ->
                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                        stream.copyTo(byteArrayOutputStream)
                        byteArrayOutputStream.toByteArray()
                    }
                }
            }.also { gifExecutor.shutdown() }.get()
            
            // 创建GIF解码器
            val bitmapProvider = GifBitmapProvider(
                Glide.get(context).bitmapPool,
                null
            )
            val decoder = StandardGifDecoder(bitmapProvider)
            
            // 读取GIF数据
            val status = decoder.read(gifData)
            // A non-OK read status stops processing before any frame is decoded.
            if (status != GifDecoder.STATUS_OK) {
                throw IllegalStateException("无法解码GIF文件，状态码: $status")
            }
            
            // 准备存储处理后的帧
            val processedFrames = mutableListOf<Bitmap>()
            val delays = mutableListOf<Int>()
            
            // advance() moves to the frame that nextFrame renders. It is called once here and
            // again after each processed frame, so the frame index stays in step with i.
            decoder.advance() // 开始解码第一帧
            
            // 逐帧处理
            for (i in 0 until decoder.frameCount) {
                val frameBitmap = decoder.nextFrame
                
                // A missing frame or a failed copy aborts the whole GIF rather than skipping that
                // frame.
                if (frameBitmap != null) {
                    // 复制为可变的ARGB_8888 Bitmap
                    val bitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    if (bitmap != null) {
                        // 为帧添加水印
                        val watermarkedFrame = addWatermark(context, bitmap, user, EnvironmentConfig.isOversea())
                        processedFrames.add(watermarkedFrame)
                        // The delay is kept at the same index as its frame, because
                        // saveBitmapsAsGif pairs the two lists by index.
                        delays.add(decoder.getDelay(i))
                        decoder.advance() // 继续解码下一帧
                    } else {
                        throw IllegalStateException("无法获取GIF帧")
                    }
                } else {
                    throw IllegalStateException("无法获取GIF帧")
                }
            }
            
            // 保存处理后的GIF
            resultPath = if (isSaveToGallery) {
                saveGifToGallery(context, processedFrames, delays, outputFileName)
            } else {
                saveGifToCacheDir(context, processedFrames, delays, outputFileName)
            }
            
            // 清理内存
            processedFrames.forEach {
                // Frames are recycled only on the success path, after they have been encoded.
                it.recycle()
            }
            
        } catch (e: Exception) {
            // Wraps every failure, from the download, decoding or saving, to be rethrown after the
            // latch.
            error = e
        } finally {
            latch.countDown()
        }
        
        latch.await()
        
        // 如果有错误，抛出异常
        error?.let { throw it }
        resultPath ?: throw IllegalStateException("保存GIF失败")
        
        return resultPath
    }

    // 保存GIF到相册
    private fun saveGifToGallery(
        context: Context,
        frames: List<Bitmap>,
        delays: List<Int>,
        outputFileName: String
    ): String {
        // 如果没有指定扩展名，添加.gif
        val fileName = if (!outputFileName.endsWith(".gif")) {
            "${outputFileName}.gif"
        } else {
            // The check is case-sensitive, so "a.GIF" becomes "a.GIF.gif" here, while the cache
            // path keeps it as "a.GIF".
            outputFileName
        }
        
        val values = android.content.ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES)
                // On Android Q and later, IS_PENDING=1 keeps the entry hidden from other apps
                // until it is reset to 0 after writing.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        
        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("无法创建媒体文件")
        
        try {
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                saveBitmapsAsGif(context, frames, delays, outputStream)
            } ?: throw IllegalStateException("无法打开输出流")
        } catch (e: Exception) {
            // Removes the half-written MediaStore row before rethrowing. This also covers an empty
            // frame list, which fails only after the row has been inserted.
            contentResolver.delete(uri, null, null)
            throw e
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
        }
        
        // On Android Q and later, the result is a relative display path such as "Pictures/x.gif".
        // On older versions, it is the content URI string.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "${android.os.Environment.DIRECTORY_PICTURES}/${fileName}"
        } else {
            uri.toString()
        }
    }

    // 保存GIF到缓存目录
    private fun saveGifToCacheDir(
        context: Context,
        frames: List<Bitmap>,
        delays: List<Int>,
        outputFileName: String
    ): String {
        // 如果没有指定扩展名，添加.gif
        val fileName = if (!outputFileName.endsWith(".gif", ignoreCase = true)) {
            "${outputFileName}.gif"
        } else {
            outputFileName
        }
        
        // An existing cache file with the same name is overwritten.
        val outputFile = File(context.cacheDir, fileName)
        
        FileOutputStream(outputFile).use { outputStream ->
            saveBitmapsAsGif(context, frames, delays, outputStream)
        }
        
        return outputFile.absolutePath
    }

    // 实际保存Bitmap列表为GIF的函数
    private fun saveBitmapsAsGif(
        context: Context,
        frames: List<Bitmap>,
        delays: List<Int>,
        outputStream: OutputStream
    ) {
        // A GIF whose frameCount is 0 reaches this point with an empty list and fails here.
        if (frames.isEmpty()) {
            throw IllegalStateException("无有效的GIF帧")
        }

        // The encoder is sized from the first frame, and every frame is encoded at those
        // dimensions.
        val gifWidth = frames[0].width
        val gifHeight = frames[0].height
        // 创建临时文件用于GIF编码
        val tempFile = File.createTempFile("gif_with_watermark_", ".gif", context.cacheDir)
        tempFile.deleteOnExit()

        val gifEncoder = GifEncoder()
        try {
            // 初始化GIF编码器
            gifEncoder.init(
                gifWidth,
                gifHeight,
                tempFile.absolutePath,
                GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY
            )

            // 编码每一帧
            frames.forEachIndexed { index, frame ->
                // 使用带延迟参数的encodeFrame方法
                gifEncoder.encodeFrame(frame, delays[index])
            }
        } catch (e: Exception) {
            // The original exception is kept as the cause. close() in the finally block still runs
            // before this propagates.
            throw IllegalStateException("GIF编码初始化或编码失败: ${e.message}", e)
        } finally {
            // 关闭编码器
            gifEncoder.close()
        }

        // 将临时文件内容复制到输出流
        try {
            // Copying happens only after the encoder is closed, so the temp file is complete when
            // it is read. The finally block deletes the temp file even if the copy fails.
            FileInputStream(tempFile).use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        } finally {
            // 确保临时文件被删除
            tempFile.delete()
        }
    }
}
