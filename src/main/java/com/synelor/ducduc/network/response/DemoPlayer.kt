package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 活动卡片上展示的示例玩家图片。
 */
data class DemoPlayer(
    @Json(name = "image") val image: String? = null
)
