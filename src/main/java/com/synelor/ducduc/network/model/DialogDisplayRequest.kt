package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 上报某个弹窗已展示。
 */
data class DialogDisplayRequest(
    @Json(name = "code") val code: String
)
