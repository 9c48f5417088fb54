package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 系统消息的跳转目标：type 为 url、user 或 post，content 为对应的地址或 id。
 */
data class SystemMessageTarget(
    @Json(name = "type") val type: String,
    @Json(name = "content") val content: String? = null,
)
