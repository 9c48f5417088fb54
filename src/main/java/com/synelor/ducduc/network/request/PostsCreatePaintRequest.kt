package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 发布绘画帖子：原图、处理后的作品图与涂鸦图的远端路径，以及可见性与再创作开关。
 */
data class PostsCreatePaintRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "tags") val tags: List<String>?,
    @Json(name = "is_public") val isPublic: Boolean,
    @Json(name = "allow_download") val allowDownload: Boolean,
    @Json(name = "allow_remix") val allowRemix: Boolean,
    @Json(name = "original_image_path") val originalImagePath: String?,
    @Json(name = "processed_image_path") val processedImagePath: String,
    @Json(name = "graffiti_image_path") val graffitiImagePath: String,
    @Json(name = "kind") val kind: String,
    @Json(name = "parent_id") val parentId: String?,
    @Json(name = "is_draft") val isDraft: Boolean,
    @Json(name = "topic_id") val topicId: String?,
)
