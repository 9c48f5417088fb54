/*
 * Wraps one page of material-library results: a total count, the page size and the items, read
 * from the JSON key list.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

/**
 * 素材库接口请求返回的包装后的类
 */
data class MaterialLibResponse(
    @Json(name = "total") val total: Int,
    @Json(name = "page_size") val pageSize: Int,
    @Json(name = "list") val items: List<MaterialLibItem>
)
