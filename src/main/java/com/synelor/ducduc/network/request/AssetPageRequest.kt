package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 资产（我的生成）分页请求：sort 为 "desc" / "asc"，types 为 image / gif / video，空表示全部；
 * cursor 为上一页返回的游标，首页为 null。
 */
data class AssetPageRequest(
    @Json(name = "user_id") val userId: String?,
    @Json(name = "page_size") val pageSize: Int,
    @Json(name = "cursor") val cursor: Long?,
    @Json(name = "sort") val sort: String = "desc",
    @Json(name = "types") val types: List<String> = emptyList(),
)
