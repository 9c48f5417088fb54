package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 帖子的 NPC 作者或召唤的 NPC：profile 为其用户资料，name 为 NPC 标识（如 magic_rabbit），
 * currencyCost 为召唤一次消耗的积分。
 */
data class Npc(
    @Json(name = "profile") val profile: UserModel,
    @Json(name = "name") val name: String? = null,
    @Json(name = "currency_cost") val currencyCost: Int? = null
)
