package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 模板缩略图：图片、视频与文字。JSON 名与构造形状由 ThumbnailJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class Thumbnail(
    @Json(name = "image") val image: String,
    @Json(name = "video") val video: String,
    @Json(name = "text") val text: String,
    @Json(name = "loop") val loop: Boolean? = null,
    @Json(name = "immediately") val immediately: Boolean? = null,
    @Json(name = "not_template") val notTemplate: Boolean? = null,
)
