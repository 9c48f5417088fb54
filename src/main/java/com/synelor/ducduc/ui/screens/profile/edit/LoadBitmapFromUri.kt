/*
 * Suspends and returns the bitmap that getBitmapFromUri decodes, passing both arguments through
 * unchanged.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.synelor.ducduc.utils.getBitmapFromUri

suspend fun loadBitmapFromUri(context: Context, imageUri: Uri): Bitmap {
    return getBitmapFromUri(context, imageUri)
}
