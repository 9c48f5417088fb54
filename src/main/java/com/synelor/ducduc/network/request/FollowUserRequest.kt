package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 关注/取消关注用户。调用方按各自版本填 userId+unfollow 或 uid+cancel，referenceId 为触发关注的内容。
 * Positional order: userId, unfollow, uid (CommunityViewModel).
 */
data class FollowUserRequest(
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "unfollow") val unfollow: Boolean? = null,
    @Json(name = "uid") val uid: String? = null,
    @Json(name = "reference_id") val referenceId: String? = null,
    @Json(name = "cancel") val cancel: Boolean? = null,
)
