package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 玩法合照的三张图：活动脚本图、发起者的图、参与者的图（位置参数按此顺序）。
 */
data class Playground(
    @Json(name = "script_image") val scriptImage: String? = null,
    @Json(name = "user_image") val userImage: String? = null,
    @Json(name = "participant_image") val participantImage: String? = null,
)
