package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 某一种点赞（Like、Flower…）的数量与当前用户是否点过。
 */
data class LikeDetailItem(
    @Json(name = "count") val count: Long = 0L,
    @Json(name = "is_liked") val isLiked: Boolean = false,
)
