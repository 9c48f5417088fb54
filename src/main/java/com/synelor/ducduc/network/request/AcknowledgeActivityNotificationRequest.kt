package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 确认活动通知：status 为 success 或 error，type 目前为 play。
 */
data class AcknowledgeActivityNotificationRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "status") val status: String,
    @Json(name = "type") val type: String? = null,
)
