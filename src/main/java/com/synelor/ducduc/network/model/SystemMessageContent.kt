package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 系统消息内容卡片
 */
@JsonClass(generateAdapter = true)
data class SystemMessageContent(
    @Json(name = "name")        val name: String?,
    @Json(name = "avatar")      val avatar: String?,
    @Json(name = "unread_count") val unreadCount: Int?,
    @Json(name = "description") val description: String?,
    @Json(name = "type")        val type: String?,
    @Json(name = "message")     val message: SystemMessageNew?
)
