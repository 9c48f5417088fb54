/*
 * Holds two optional lists of highlighted text runs, decoded by Moshi from the user_name and name
 * keys.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class HighLightItem(
    @Json(name = "user_name")
    val userName: List<HighLightText>?,
    @Json(name = "name")
    val name: List<HighLightText>?
)
