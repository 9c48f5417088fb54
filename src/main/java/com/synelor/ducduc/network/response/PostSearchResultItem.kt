/*
 * Search hit whose JSON "object" value holds a PostModel, next to the kind, id and optional
 * highlights.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel

@JsonClass(generateAdapter = true)
class PostSearchResultItem(
    override val kind: String,
    override val id: String,
    override val highlights: List<HighLightItem>? = null,
    @Json(name = "object")
    val post: PostModel,
): SearchResultItem()
