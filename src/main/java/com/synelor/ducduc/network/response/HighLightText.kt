/*
 * Holds one run of text and whether it is highlighted; both keys are required in the JSON.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class HighLightText (
    @Json(name = "text")
    val text: String,
    @Json(name = "highlight")
    val highlight: Boolean
)
