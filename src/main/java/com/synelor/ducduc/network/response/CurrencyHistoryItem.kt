package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 货币流水的一项：name 为来源，time 为展示用时间，number 为增减数量。
 */
data class CurrencyHistoryItem(
    @Json(name = "name") val name: String,
    @Json(name = "time") val time: String,
    @Json(name = "number") val number: Long,
)
