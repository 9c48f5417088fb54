/*
 * Wraps the search_results array as list, which stays null when the key is absent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HybridSearchResponse(
    @Json(name = "search_results") val list: List<SearchResponse>? = null,
)
