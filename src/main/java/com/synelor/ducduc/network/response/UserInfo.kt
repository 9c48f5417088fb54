/*
 * Holds one user's profile as parsed from a JSON response, with Moshi mapping the snake_case keys
 * through @Json and using the property name itself as the key for every other field.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With the generated adapter, a key missing from the JSON falls back to that property's default,
 * but a missing or null value for userId, userName, avatar, theme or the three count fields makes
 * parsing throw.
 */
@JsonClass(generateAdapter = true)
data class UserInfo(
    @Json(name = "user_id") val userId: String,
    @Json(name = "user_name") val userName: String,
    val avatar: String,
    val background: String?,
    val description: String?,
    val theme: String,
    @Json(name = "like_number") val likeNumber: Int,
    @Json(name = "fans_number") val fansNumber: Int,
    @Json(name = "follow_number") val followNumber: Int,
    val dislike: Boolean?,
    val follow: Boolean?,
    val active: Boolean? = true,
    val admin: Boolean? = false,
    @Json(name = "npc") val npc: Boolean? = false,
    var invitationCode: String? = null,
    var inviteeNumber: Int? = null,
    var gpt4oRemainingCount: Int? = null
)
