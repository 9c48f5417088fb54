package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonClass

/**
 * 关注&取关
 */
@JsonClass(generateAdapter = true)
data class FollowCircleRequest(
        val delete: Boolean,
        val uid: String
)
