/*
 * Holds one artwork record parsed from JSON with Moshi, where each @Json annotation ties a Kotlin
 * property to a snake_case key. The generated adapter builds the object in one pass, with no
 * shared state and no required call order. Non-null properties with no default must be present and
 * non-null in the JSON, or parsing fails. Nullable ones accept a missing key or an explicit null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Codegen builds this class's adapter at compile time rather than through reflection. The
 * like_detail keys arrive as JSON strings and are read as Int, so a key such as "3" becomes 3.
 */
@JsonClass(generateAdapter = true)
data class ArtworkModel(
    @Json(name = "user_id") val userId: String,
    @Json(name = "user_name") val userName: String,
    @Json(name = "user_avatar") val userAvatar: String,
    @Json(name = "work_id") val workId: String,
    @Json(name = "type") val type: Int?,
    @Json(name = "update_time") val updateTime: String,
    @Json(name = "graffiti") val graffiti: String,
    @Json(name = "artwork") val artwork: String,
    @Json(name = "title") val title: String,
    @Json(name = "mode") val mode: String?,
    @Json(name = "album_id") val albumId: String?,
    @Json(name = "is_spotlight") val isSpotlight: Boolean?,
    @Json(name = "is_nsfw") val isNSFW: Boolean?,
    @Json(name = "description") val description: String?,
    @Json(name = "num_like") val numLike: Int,
    @Json(name = "num_fork") val numFork: Int,
    @Json(name = "template_id") val templateId: Int?,
    @Json(name = "prompt") val prompt: String,
    @Json(name = "prompt_ui") val promptUi: String,
    @Json(name = "generation_status") val generationStatus: Int,
    @Json(name = "background") val background: String?,
    @Json(name = "stroke") val stroke: String?,
    @Json(name = "reference") val reference: String?,
    @Json(name = "style_reference") val styleReference: String?,
    @Json(name = "height") val height: Float,
    @Json(name = "width") val width: Float,
    @Json(name = "seed") val seed: Int,
    @Json(name = "like_detail") val likeDetail: Map<Int, LikeDetail>?,
    @Json(name = "cover_video_path") val coverVideoPath: String?,
    @Json(name = "cover_display_type") val coverDisplayType: String?,
    @Json(name = "prompt_struct") val promptStruct: PromptStructModel?,
    @Json(name = "user_avatar_frame") val userAvatarFrame: UserAvatarFrame?
)
