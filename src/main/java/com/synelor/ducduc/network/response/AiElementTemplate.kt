/*
 * Holds one AI element template parsed from JSON. Every field is nullable and defaults to null, so
 * absent keys never fail parsing. The content and image keys land in contentUrl and imageUrl.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiElementTemplate constructor(
    @Json(name = "item_type") val itemType: String? = null,
    @Json(name = "corner") val corner: TemplateCorner? = null,
    @Json(name = "usage_count") val usageCount: Int? = null,
    @Json(name = "uid") val uid: String? = null,
    @Json(name = "source_post_uid") val sourcePostUid: String? = null,
    @Json(name = "element_uid") val elementUid: String? = null,
    @Json(name = "source_type") val sourceType: String? = null,
    @Json(name = "content") val contentUrl: String? = null,
    @Json(name = "image") val imageUrl: String? = null,
    @Json(name = "original_template_id") val originalTemplateId: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "tags") val tags: String? = null
) {
    /**
     * The getter gets its own JVM name so it does not clash with the isUGCTemplate() function's
     * JVM signature.
     */
    @get:JvmName("isUGCTemplateValue")
    val isUGCTemplate: Boolean get() = isUGCTemplate()

    /**
     * True only for the exact lowercase source_type "ugc"; null or differently cased values give
     * false.
     */
    fun isUGCTemplate(): Boolean {
        return sourceType == "ugc"
    }
}
