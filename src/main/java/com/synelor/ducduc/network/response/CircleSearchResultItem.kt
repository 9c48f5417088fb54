/*
 * Search result item whose circle comes from the JSON key object, overriding SearchResultItem's
 * kind, id and highlights.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CircleSearchResultItem(
    override val kind: String,
    override val id: String,
    override val highlights: List<HighLightItem>? = null,
    @Json(name = "object") val circle: CircleModel,
) : SearchResultItem()
