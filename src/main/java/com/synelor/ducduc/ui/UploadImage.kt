/*
 * Uploads one picked image or video and stores the resulting path under the caller's key, then
 * bumps the shared uploadProgress counter.
 */
package com.synelor.ducduc.ui

import android.content.Context
import android.net.Uri
import com.synelor.ducduc.track.reportUploadFile

suspend fun SharedViewModel.uploadImage(
    imageData: Any, uploadedPaths: MutableMap<String, String>, key: String, context: Context
): Pair<String, String> {
    // A value whose text starts with "ducduc" is stored as it is, with no upload. Any other value
    // is cast to Uri, and the cast throws if it is not one.
    if (imageData.toString().startsWith("ducduc")) {
        val path = imageData.toString()
        // The map and the counter change together under the map's lock.
        synchronized(uploadedPaths) {
            uploadedPaths[key] = path
            uploadProgress++
        }
        return key to path
    }
    val uri = imageData as Uri
    val mimeType = context.contentResolver?.getType(uri)
    val extension = when {
        mimeType?.startsWith("video/") == true -> getFileExtensionFromUri(uri, context) ?: "mp4"
        mimeType?.startsWith("image/") == true -> getFileExtensionFromUri(uri, context) ?: "png"
        else -> "png" // 默认为png
    }
    // The name is the current milliseconds plus the extension, e.g. "<millis>.mp4".
    val imageName = "${System.currentTimeMillis()}.$extension"
    val cosUrl = compressAnduploadImageUri(context, uri, imageName, mimeType)
    reportUploadFile(getFileType(getFileExtensionFromUri(uri, context)))
    synchronized(uploadedPaths) {
        uploadedPaths[key] = cosUrl
        uploadProgress++
    }
    return key to cosUrl
}
