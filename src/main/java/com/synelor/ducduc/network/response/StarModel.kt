/*
 * A single entry in a star group: uid, avatar and name, each nullable and defaulting to an empty
 * string.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarModel(
    @Json(name = "uid")
    val uid: String? = "",
    @Json(name = "avatar")
    val avatar: String? = "",
    @Json(name = "name")
    val name: String? = ""
)
