/*
 * A request body that holds a single required uid, serialized under the key "uid".
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReadSystemMessageRequest(
    @Json(name = "uid")
    var uid: String
)
