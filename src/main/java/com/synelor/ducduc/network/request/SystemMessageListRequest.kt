/*
 * Request body whose number defaults to 8 and history to null when omitted, while type must always
 * be supplied.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SystemMessageListRequest(
    @Json(name = "number") var number: Int = 8,
    @Json(name = "type") var type: String
    ,
    @Json(name = "history") val history: List<String>? = null
)
