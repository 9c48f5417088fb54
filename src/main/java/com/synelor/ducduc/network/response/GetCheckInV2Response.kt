package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 签到状态：index 为已连续签到天数，currencyNumbers/expNumbers 为每天的奖励，reward 为本次签到所得。
 */
data class GetCheckInV2Response(
    @Json(name = "checkin") val checkin: Boolean? = null,
    @Json(name = "index") val index: Int? = null,
    @Json(name = "currency_numbers") val currencyNumbers: List<Int>? = null,
    @Json(name = "exp_numbers") val expNumbers: List<Int>? = null,
    @Json(name = "reward") val reward: Int? = null,
)
