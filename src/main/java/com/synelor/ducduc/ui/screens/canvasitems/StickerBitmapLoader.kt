/*
 * Loads a sticker image into a Compose state. Strings that are not base64 are treated as paths,
 * appended to urlPrefix and fetched remotely, while base64 strings are decoded directly.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.getBitmapFromBase64
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import com.synelor.ducduc.utils.isBase64

class StickerBitmapLoader(
    private val image: String,
    private val context: Context,
    private val bitmapState: MutableState<ImageBitmap?>
){
    suspend operator fun invoke() {
        if (!isBase64(image)) {
            val address = urlPrefix + image
            val imageUri = Uri.parse(address)
            val bitmap = getBitmapFromRemoteUri(context, imageUri ) // Attempt to load bitmap
            // A failed remote load sets the state to null, which clears any image shown before.
            bitmapState.value = bitmap?.asImageBitmap() // Update bitmap state
        } else {
            val bitmap = getBitmapFromBase64(image) // Attempt to load bitmap
            // getBitmapFromBase64 already yields a value that fits the ImageBitmap state, so no
            // conversion is needed here.
            bitmapState.value = bitmap // Update bitmap state
        }
    }
}
