/*
 * Holds one album record decoded from JSON by Moshi, which matches JSON keys to these snake_case
 * property names, so renaming a property changes the expected key. Only album_id is non-null, so a
 * missing album_id makes decoding fail, while any other missing or null key decodes to null.
 */
package com.synelor.ducduc.domain

import com.squareup.moshi.JsonClass

/**
 * Moshi's codegen creates this class's JSON adapter at build time instead of reading it by
 * reflection at runtime.
 */
@JsonClass(generateAdapter = true)
data class Album(
    val album_id: String,
    val background: String?,
    val ip_reference: String?,
    val style_reference: String?,
    val cover: String?,
    val title: String?,
    val description: String?,
    val prompt: String?,
    val prompt_ui: String?,
    val number_of_works: Int?,
    val user_id: String?,
    val user_name: String?,
    val user_avatar: String?,
    val level: Int?,
    val recommend_rank: Int?,
    val special_usage: String?,
    val weight: Int?,
    val tags: List<String>?,
    val initial_artwork: String?,
    val initial_graffiti: String?,
    val preview_artwork_video_url: String?,
    val preview_graffiti_video_url: String?,
    val initial_merge_cover: String?,
    val merge_video_url: String?,
    val theme_color: String?,
    val status: String?,
    val mini_video_url: String?,
    val cover_horizontal: String?,
    val prerequisites: List<String>?,
    val sample_images: List<String>?
)
