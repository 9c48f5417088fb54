package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 帖子的"神二创"：post 为被选为神二创的那条二创帖，卡片下方据此展示。
 */
data class GodRemix(
    @Json(name = "post") val post: PostModel? = null,
)
