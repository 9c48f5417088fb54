/*
 * Holds an optional uids list, serialized under the JSON key "uids" and defaulting to null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssetDelete(
    @Json(name = "uids")
    val uids: List<String>? = null,
)
