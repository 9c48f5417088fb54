package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 专辑旧作品分页。JSON 名与构造形状由 AlbumArtworksOldRequestJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class AlbumArtworksOldRequest(
    @Json(name = "album_id") val id: String,
    @Json(name = "version") val version: Int = 1,
    @Json(name = "page_index") val pageIndex: Int = 0,
    @Json(name = "page_number") val pageNumber: Int = 20,
    @Json(name = "sort") val sort: String,
)
