/*
 * Request body with five required fields, mapped to snake_case JSON keys such as birth_year; its
 * adapter rejects null or missing values for every one.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarUserInfoRequest(
    @Json(name = "birth_year") val birthYear: String,
    @Json(name = "gender") val gender: String,
    @Json(name = "name") val name: String,
    @Json(name = "avatar") val avatar: String,
    @Json(name = "stars") val stars: List<String>
)
