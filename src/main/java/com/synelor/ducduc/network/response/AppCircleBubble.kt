package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ==================== 应用内圈子气泡相关 ====================

/** 应用内圈子气泡 */
@JsonClass(generateAdapter = true)
data class AppCircleBubble(
    @param:Json(name = "uid") val uid: String? = null,
    @param:Json(name = "unread_count") val unreadCount: Int? = null,
    @param:Json(name = "expire_time") val expireTime: Long? = null,
    @param:Json(name = "circle") val circle: CircleModel? = null,
)
