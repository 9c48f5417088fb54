package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 货币流水的一页：nextCursor 为下一页的游标。
 */
data class CurrencyHistoryResponse(
    @Json(name = "items") val items: List<CurrencyHistoryItem> = emptyList(),
    @Json(name = "has_more") val hasMore: Boolean = false,
    @Json(name = "next_cursor") val nextCursor: Int? = null,
)
