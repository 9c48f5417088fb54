/*
 * Search result entry carrying a TopicModel read from the JSON key object, with optional
 * highlights defaulting to null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TopicSearchResultItem(
    // kind in search response
    override val kind: String,
    override val id: String,
    override val highlights: List<HighLightItem>? = null,
    @Json(name = "object")
    val topic: TopicModel
) : SearchResultItem()
