/*
 * Resolves display names through the ContentResolver, either for a given content Uri or for the
 * newest image whose relative path contains "Screenshots". Both return null instead of throwing
 * when the query fails, returns no cursor, finds no rows or lacks the DISPLAY_NAME column.
 */
package com.synelor.ducduc.ui.screens.post

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns

fun getFileNameFromUri(context: Context, uri: Uri): String? {
    return try {
        // A null projection asks for every column, and use closes the cursor on every path out of
        // the block.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            // getColumnIndex returns -1 when the column is absent, which the check below turns
            // into null.
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0) cursor.getString(idx) else null
        }
    } catch (_: Exception) {
        null
    }
}

fun getLatestScreenshotFileName(context: Context): String? {
    return try {
        val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME)
        // The pattern matches any relative path containing the word, for example
        // "Pictures/Screenshots/".
        val selection = MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?"
        val selectionArgs = arrayOf("%Screenshots%")
        // Sorting by date added, newest first, makes the first row the latest screenshot.
        val sort = MediaStore.Images.Media.DATE_ADDED + " DESC"
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sort
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val idx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
            if (idx >= 0) cursor.getString(idx) else null
        }
    } catch (_: Exception) {
        // Errors such as a SecurityException when media read access is missing end up here as
        // null.
        null
    }
}
