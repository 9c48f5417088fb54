/*
 * Recommendation entry carrying a UserModel from the JSON "content" object, or null when that key
 * is absent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.UserModel

@JsonClass(generateAdapter = true)
data class RecommendUserItem(
    @Json(name = "type") override val type: String,
    @Json(name = "content") val user: UserModel? = null,
) : RecommendItem()
