package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 资产分页结果：本页的生成元素与下一页的游标（没有更多时为 null）。
 */
data class AssetListResponse(
    @Json(name = "list") val list: List<PostElement> = emptyList(),
    @Json(name = "cursor") val cursor: Long? = null,
)
