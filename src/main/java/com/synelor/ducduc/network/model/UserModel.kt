/*
 * Holds a user's profile as read from JSON by Moshi, with counts, flags, teen-mode hours, and
 * level, medal, badge and certification data; the var fields can be changed in place after
 * parsing.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.response.HighLightItem

@JsonClass(generateAdapter = true)
data class UserModel(
    @Json(name = "user_id") val userId: String,
    @Json(name = "user_name") var userName: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "background") val background: String? = null,
    @Json(name = "description") var description: String? = null,
    @Json(name = "theme") val theme: String? = null,
    @Json(name = "follow") var follow: Boolean? = null,
    @Json(name = "dislike") var dislike: Boolean? = null,
    @Json(name = "like_number") val likeNumber: Int? = null,
    @Json(name = "fans_number") val fansNumber: Int? = null,
    @Json(name = "follow_number") val followNumber: Int? = null,

    /** is admin */
    @Json(name = "admin") val admin: Boolean? = false,

    /** is npc */
    @Json(name = "npc") val npc: Boolean? = false,

    /** the enable status of teen mode */
    @Json(name = "teen_mode") val teenMode: Boolean? = false,

    /** the start of hour when open teen mode */
    @Json(name = "teen_mode_start_hour") val teenModeStartHour: Int? = null,

    /** the end of hour when open teen mode */
    @Json(name = "teen_mode_end_hour") val teenModeEndHour: Int? = null,

    val invitationCode: String? = null,

    val inviteeNumber: Int? = null,

    val gpt4oRemainingCount: Int? = null,

    val currency: Long? = 0L,

    // highlight items, not serialized
    @Transient val highlights: List<HighLightItem>? = null,

    /** 等级、已获得的勋章、认证徽章与认证信息（成就气泡与昵称旁展示） */
    @Json(name = "level") val level: LevelModel? = null,
    @Json(name = "medals") val medals: List<MedalModel>? = null,
    @Json(name = "vbadges") val vbadges: List<VBadgeModel>? = null,
    @Json(name = "certifications") val certifications: List<CertificationModel>? = null
)
