package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 当前用户对帖子的状态：是否点赞、收藏、顶。
 */
data class PostState(
    @Json(name = "liked") val liked: Boolean = false,
    @Json(name = "collected") val collected: Boolean = false,
    @Json(name = "up") val up: Boolean = false,
)
