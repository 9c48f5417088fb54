package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 按 uid 批量查询帖子。
 */
data class QueryPostsBatchRequest(
    @Json(name = "uids") val uids: List<String>
)
