/*
 * Payload-free search result whose kind, id and highlights all carry defaults, so JSON may omit
 * any.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UnknownSearchResultModel(
    // kind in search response
    override val kind: String = "",
    override val id: String = "",
    override val highlights: List<HighLightItem>? = null
) : SearchResultItem()
