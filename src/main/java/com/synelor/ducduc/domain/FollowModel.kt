package com.synelor.ducduc.domain

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.UserModel

/**
 * 关注/粉丝列表的一项：mutual 为互相关注，following 为当前用户是否关注了对方。
 */
data class FollowModel(
    @Json(name = "user") val user: UserModel,
    @Json(name = "mutual") val mutual: Boolean = false,
    @Json(name = "timestamp") val timestamp: Long = 0L,
    @Json(name = "following") var following: Boolean = false,
)
