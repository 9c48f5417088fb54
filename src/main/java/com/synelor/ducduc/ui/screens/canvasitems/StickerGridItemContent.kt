package com.synelor.ducduc.ui.screens.canvasitems

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.response.Sticker
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.urlPrefix

/**
 * A composable representing a single sticker item in the grid.
 *
 * This is used within a `LazyGrid` composable to display a sticker.
 * It handles the UI rendering and click events for an individual sticker.
 *
 * @param stickers The list of stickers to be displayed.
 * @param onStickerClick A lambda function to be invoked when a sticker is clicked.
 */
class StickerGridItemContent(val stickers: List<Sticker>, private val onStickerClick: (path: String) -> Unit) {
    /**
     * @param context The Composable LazyGridItemScope
     * @param index The index of the selected sticker
     */
    @Composable
    operator fun invoke(context: LazyGridItemScope, index: Int) {
        // index must lie within stickers; the grid's item count has to match stickers.size, or
        // this lookup throws IndexOutOfBoundsException.
        val sticker = stickers[index]
        // Box composable is used to create a clickable area for the sticker.
        Box(
            modifier = Modifier
                .size(36.dp) // Set the size of the sticker.
                .clickable {
                    // The handler gets the bare relative path, not the full URL; the image below
                    // is loaded from urlPrefix + path, so callers must add the prefix themselves
                    // when loading.
                    onStickerClick(sticker) // Invoke the click handler with the sticker's path.
                },
            contentAlignment = Alignment.TopStart // Align the sticker image to the top start.
        ) {
            // DucDucImage composable to load and display the sticker image.
            DucDucImage(
                url = urlPrefix + sticker, // Combine a URL prefix with the sticker's path.
                modifier = Modifier.fillMaxSize() // Fill the entire size of the Box.
            )
        }
    }

}
