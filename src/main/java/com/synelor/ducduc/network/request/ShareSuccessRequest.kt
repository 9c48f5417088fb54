/*
 * Request body carrying only an optional uid, defaulting to null and mutable after construction.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareSuccessRequest(
    @Json(name = "uid")
    var uid: String? = null,
)
