/*
 * Search hit that carries a Template under the JSON key "object", plus kind, id and optional
 * highlights defaulting to null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TemplateSearchResultItem(
    override val kind: String,
    override val id: String,
    override val highlights: List<HighLightItem>? = null,
    @Json(name = "object") val template: Template
) : SearchResultItem()
