/*
 * Request item pairing a required type string with a required uid string, both non-null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarFollowModel(
    @Json(name = "type")
    val type: String,
    @Json(name = "uid")
    val uid: String,
)
