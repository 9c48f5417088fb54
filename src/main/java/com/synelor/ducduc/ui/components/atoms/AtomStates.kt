package com.synelor.ducduc.ui.components.atoms

import java.io.Serializable

/**
 * What a video card shows: the cover image, or the playing video on top of it.
 */
enum class ContentDisplayState {
    Image,
    Video,
}

/**
 * Where a card's video player is: buffering, playing, finished or failed.
 */
enum class VideoPlaybackState {
    Loading,
    Playing,
    Ended,
    Error,
}

/**
 * Source of an inline image in rich text; the lowercase name is the tag's type field.
 */
enum class ImageType {
    PATH,
    URL,
    DRAWABLE,
}

/**
 * What BackdropStateSaver writes into the saved-state bundle for a [BackdropState].
 */
data class BackdropStateData(
    val value: Int,
    val maxValue: Int,
    val accumulator: Float,
) : Serializable
