/*
 * Holds one badge record for JSON exchange, with each property bound by @Json to a snake_case key.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable with a null default, so any key absent from the JSON yields null.
 */
@JsonClass(generateAdapter = true)
data class VBadgeModel(
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "badge_name") val badgeName: String? = null,
    @Json(name = "badge_description") val badgeDescription: String? = null,
    @Json(name = "icon") val icon: String? = null,
    @Json(name = "enabled") val enabled: Boolean? = null,
    @Json(name = "create_timestamp") val createTimestamp: Long? = null,
    @Json(name = "update_timestamp") val updateTimestamp: Long? = null,
    @Json(name = "vbadge_code") val vbadgeCode: String? = null
)
