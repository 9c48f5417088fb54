package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 专辑详情：只有 id 会传给 AlbumApi.getAlbumDetail。
 */
data class AlbumDetailRequest(
    @Json(name = "id") val id: String
)
