/*
 * Fills the card with one VideoImageV4 for a PostElement and passes isOpenSound through unchanged.
 */
package com.synelor.ducduc.ui.screens.album

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.components.atoms.VideoImageV4

@Composable
internal fun BoxWithConstraintsScope.GenerationCardContent(
    postElement: PostElement,
    isOpenSound: Boolean
) {
    // Crop scales the media to cover the whole box and cuts off whatever overflows its bounds.
    VideoImageV4(
        postElement = postElement,
        modifier = Modifier.fillMaxSize(),
        scale = ContentScale.Crop,
        isOpenSound = isOpenSound
    )
}
