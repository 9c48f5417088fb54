/*
 * Uploads a Uri without compression and records the returned URL under the key. A null Uri returns
 * null without touching the map or the counter.
 */
package com.synelor.ducduc.ui

import android.content.Context
import android.net.Uri
import com.synelor.ducduc.track.reportUploadFile
import com.synelor.ducduc.utils.UriConverter
import com.synelor.ducduc.utils.XMaxLog

suspend fun SharedViewModel.uploadUri(
    imageData: Uri?, context: Context, uploadedPaths: MutableMap<String, String>, key: String
): Pair<String, String>? {
    val uri = imageData ?: return null
    val inputStream = UriConverter.uriToFile(uri, context)
    // The base name comes from the local file copy with its extension removed, e.g. "photo.jpg"
    // becomes "photo". Without a copy, a timestamp and random number ending in ".png" is used.
    val name = if (inputStream != null) {
        inputStream.name.substring(0, inputStream.name.lastIndexOf("."))
    } else {
        "" + System.currentTimeMillis() + (Math.random() * 1000).toInt() + ".png"
    }
    XMaxLog.d("SharedViewModel","name=$name")
    val mimeType = context.contentResolver?.getType(uri)
    val extension = when {
        mimeType?.startsWith("video/") == true -> getFileExtensionFromUri(uri, context) ?: "mp4"
        mimeType?.startsWith("image/") == true -> getFileExtensionFromUri(uri, context) ?: "png"
        else -> "png" // 默认为png
    }
    // For example, "photo" becomes "photo_<millis>.jpg". The fallback name ends up with a second
    // extension.
    val imageName = "${name}_${System.currentTimeMillis()}.$extension"
    val cosUrl = uploadImageUri(uri, imageName)
    reportUploadFile(getFileType(getFileExtensionFromUri(uri, context)))
    synchronized(uploadedPaths) {
        uploadedPaths[key] = cosUrl
        uploadProgress++
    }
    return key to cosUrl

}
