/*
 * Describes the JSON body for creating a generated post, which Moshi's generated adapter writes
 * property by property, using the snake_case key from each @Json annotation and the plain property
 * name everywhere else.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only uid, hasText, hasSticker, hasBackground and timeConsumed have defaults, so callers must
 * pass every other property. Nullable properties left null are dropped from the output under
 * Moshi's default writer settings. promptStruct is typed Any, so its JSON shape comes from
 * whatever runtime value is supplied.
 */
@JsonClass(generateAdapter = true)
data class PostsCreateGenerateRequest(
    val uid: String? = null,
    val title: String?,
    val text: String?,
    val tags: List<String>?,
    @Json(name = "public_visible")
    val publicVisible: Boolean,
    @Json(name = "community_visible")
    val communityVisible: Boolean,
    val remixable: Boolean,
    @Json(name = "original_image_path")
    val originalImagePath: String?,
    @Json(name = "artwork_path")
    val artworkPath: String,
    val seed: Int,
    val mode: String,
    val prompt: String,
    @Json(name = "prompt_struct")
    val promptStruct: Any,
    @Json(name = "generation_status")
    val generationStatus: Int,
    @Json(name = "stroke_mask_path")
    val strokeMaskPath: String?,
    @Json(name = "stroke_path")
    val strokePath: String?,
    @Json(name = "style_path")
    val stylePath: String?,
    @Json(name = "graffiti_path")
    val graffitiPath: String,
    @Json(name = "reference_path")
    val referencePath: String?,
    @Json(name = "background_path")
    val backgroundPath: String?,
    @Json(name = "num_stroke")
    val numStroke: Int,
    val kind: String,
    @Json(name = "parent_id")
    val parentId: String?,
    val draft: Boolean?,
    @Json(name = "topic_type")
    val topicType: String?,
    @Json(name = "topic_id")
    val topicId: String?,
    @Json(name = "has_text")
    val hasText: Boolean? = false,
    @Json(name = "has_sticker")
    val hasSticker: Boolean? = false,
    @Json(name = "has_background")
    val hasBackground: Boolean? = false,
    @Json(name = "time_consumed")
    val timeConsumed: Long? = 0
)
