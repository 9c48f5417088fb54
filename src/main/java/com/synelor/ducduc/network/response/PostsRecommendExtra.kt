package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 推荐流附加信息：关注流用 followNumber 判断是否显示"去关注"提示。
 */
data class PostsRecommendExtra(
    @Json(name = "follow_number") val followNumber: Int = 0
)
