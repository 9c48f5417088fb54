/*
 * Holds one reward entry read from JSON, with both the count and the target type optional.
 */
package com.synelor.ducduc.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RewardItem(
    @param:Json(name = "number") val number: Int?,
    @param:Json(name = "target_type") val targetType: String?,
)
