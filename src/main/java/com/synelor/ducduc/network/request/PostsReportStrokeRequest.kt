package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 作画结果上报（PostsApi.reportPostStroke）。JSON 名与构造形状由 PostsReportStrokeRequestJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class PostsReportStrokeRequest(
    @Json(name = "kind") val kind: String,
    @Json(name = "uid") val uid: String? = null,
    @Json(name = "original_image_path") val originalImagePath: String?,
    @Json(name = "artwork_path") val artworkPath: String?,
    @Json(name = "graffiti_path") val graffitiPath: String?,
    @Json(name = "parent_id") val parentId: String?,
)
