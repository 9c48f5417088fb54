/*
 * Loads the source bitmap for cropping by handing the context and URI straight to
 * getBitmapFromUri.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.synelor.ducduc.utils.getBitmapFromUri

internal suspend fun loadDrawImageCropBitmap(
    context: Context,
    imageUri: Uri
): Bitmap? = getBitmapFromUri(context, imageUri)
