/*
 * Defines a request body carrying an image, prompt text, an optional nested prompt structure and
 * generation settings such as seed, size, mode and paths. It is serialized through a
 * Moshi-generated adapter. Each annotated property is written under the snake_case key in its
 * @Json annotation, and uid keeps its own name.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Callers may omit strokeMask, graffiti and graffitiPath, which default to null. Every other
 * nullable property has no default, so it must be passed explicitly, even as null.
 */
@JsonClass(generateAdapter = true)
data class RefineImageRequest(
    val uid: String,
    @Json(name = "image") val image: String,
    @Json(name = "prompt") val prompt: String,
    @Json(name = "prompt_struct") val promptStruct: PromptStructModel?,
    @Json(name = "original_image_path") val originalImagePath: String?,
    @Json(name = "channel") val channel: String,
    @Json(name = "seed") val seed: Int,
    @Json(name = "stroke") val stroke: String?,
    @Json(name = "stroke_mask") val strokeMask: String? = null,
    @Json(name = "graffiti") val graffiti: String? = null,
    @Json(name = "graffiti_path") val graffitiPath: String? = null,
    @Json(name = "generation_status") val generationStatus: Int,
    @Json(name = "reference_path") val referencePath: String?,
    @Json(name = "style_path") val stylePath: String?,
    @Json(name = "width") val width: Int?,
    @Json(name = "height") val height: Int?,
    @Json(name = "mode") val mode: String,
    @Json(name = "background_path") val backgroundPath: String?,
    @Json(name = "album_id") val albumId: String?
)
