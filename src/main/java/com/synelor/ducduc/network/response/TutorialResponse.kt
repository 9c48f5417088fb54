package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel

/**
 * 新手教程所需素材。JSON 名与构造形状由 TutorialResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class TutorialResponse(
    @Json(name = "origin_catalogues") val originCatalogues: List<PostsRecommendItem>,
    @Json(name = "tagged_templates") val taggedTemplates: TaggedTemplateResponse? = null,
    @Json(name = "templates") val templates: List<TemplateInfo>?,
    @Json(name = "user_artwork") val userArtwork: PostModel?,
    @Json(name = "origin_updates") val originUpdates: List<PostModel>?,
)
