/*
 * Recommend item that keeps only its type string, read from type.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UnknownRecommendItem(
    @Json(name = "type")
    override val type: String
) : RecommendItem()
