/*
 * Turns a Uri into a File, choosing the approach by API level. On Android 10 and later, file Uris
 * map straight to their path and content Uris are copied into the cache directory. On older
 * versions, a content Uri is first looked up through the MediaStore DATA column and is copied to
 * cache only when that gives no path. Other schemes give null, and so do a null stream or a failed
 * copy.
 */
package com.synelor.ducduc.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Uri 转 File 工具类
 * 支持 Android 新旧版本自适应处理
 */
object UriConverter {

    /**
     * 将 Uri 转换为 File 对象
     * @param uri 文件的 Uri
     * @param context 上下文对象
     * @return 转换后的 File 对象，失败返回 null
     */
    fun uriToFile(uri: Uri, context: Context): File? {
        return when {
            // This branch never asks MediaStore for a path, so a content Uri always becomes a new
            // cache copy.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                // Android 10+ 复制到应用缓存目录
                uriToFileApiQ(uri, context)
            }
            else -> {
                // Android 9 及以下版本使用传统方式
                uriToFileLegacy(uri, context)
            }
        }
    }

    /**
     * 适配 Android 10+（API 29+）的 Uri 转 File 方法
     */
    private fun uriToFileApiQ(uri: Uri, context: Context): File? {
        var file: File? = null
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> file = File(uri.path!!)
            ContentResolver.SCHEME_CONTENT -> {
                // 将文件复制到应用私有缓存目录
                val contentResolver = context.contentResolver
                // The cache name is the current millis, then a random 0–999, then the extension
                // for the reported MIME type; for example, millis 5000 and random 42 give
                // "500042.png".
                val displayName = "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))}"
                try {
                    val inputStream = contentResolver.openInputStream(uri) ?: return null
                    inputStream.use { input ->
                        val cache = File(context.cacheDir, displayName)
                        val fos = FileOutputStream(cache)
                        fos.use { output ->
                            input.copyTo(output)
                        }
                        // The file is set only after the copy completes, so an IOException leaves
                        // the result null.
                        file = cache
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return file
    }

    /**
     * 适配 Android 9 及以下版本的 Uri 转 File 方法
     */
    private fun uriToFileLegacy(uri: Uri, context: Context): File? {
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                // 直接从 file://URI 获取文件
                return File(uri.path!!)
            }
            ContentResolver.SCHEME_CONTENT -> {
                // 尝试通过 MediaStore 获取文件路径
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                try {
                    // If query returns null, use is skipped and control falls through to the cache
                    // copy.
                    context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                            // A non-null path in the first row returns straight out of
                            // uriToFileLegacy, and use still closes the cursor.
                            cursor.getString(columnIndex)?.let { return File(it) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 无法获取实际路径时，复制到应用私有目录
                return copyUriToCacheFile(uri, context)
            }
        }
        return null
    }

    /**
     * 将 Uri 内容复制到应用缓存目录
     */
    private fun copyUriToCacheFile(uri: Uri, context: Context): File? {
        val contentResolver = context.contentResolver
        val displayName = "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))}"

        return try {
            // A null stream makes the whole try expression null without creating a file.
            contentResolver.openInputStream(uri)?.use { input ->
                val cacheFile = File(context.cacheDir, displayName)
                cacheFile.outputStream().use { output ->
                    input.copyTo(output)
                }
                cacheFile
            }
        } catch (e: IOException) {
            // Only IOException is caught here, while the legacy query step catches any Exception.
            e.printStackTrace()
            null
        }
    }
}
