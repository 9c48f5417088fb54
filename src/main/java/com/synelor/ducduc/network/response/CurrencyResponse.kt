/*
 * Holds the currency totals. Every field has a default, so a missing key reads as 0 or an empty
 * detail.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 货币详情（UsersApi.getCurrency）。
 */
data class CurrencyResponse(
    @Json(name = "total") val total: Long = 0L,
    @Json(name = "share_benefit") val shareBenefit: Long = 0L,
    @Json(name = "detail") val detail: CurrencyDetail = CurrencyDetail()
)

data class CurrencyDetail(
    /** 赠送部分 */
    @Json(name = "present") val present: Long = 0L
)
