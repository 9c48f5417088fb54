/*
 * Describes one template from a network response, decoded by a Moshi-generated adapter that maps
 * snake_case JSON keys onto these properties through the @Json names. Properties with null
 * defaults may be absent from the JSON. highlights is skipped by the adapter, so a parsed Template
 * always holds null there until code builds or copies one with a value.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Properties without a default, such as uid or ratioAlternatives, are required by the generated
 * adapter: a missing or null key makes parsing fail rather than produce a partial Template.
 */
@JsonClass(generateAdapter = true)
data class Template(
    val uid: String,
    val name: String,
    @Json(name = "sort_rank") val sortRank: Int,
    val freestyle: Boolean,
    val placeholder: String? = null,
    @Json(name = "thumbnail_image") val thumbnailImage: String,
    @Json(name = "thumbnail_video") val thumbnailVideo: String,
    @Json(name = "aggregation_page_cover") val aggregationPageCover: String? = null,
    val type: String,
    @Json(name = "default_ratio") val defaultRatio: String? = null,
    @Json(name = "ratio_alternatives") val ratioAlternatives: List<String>,
    @Json(name = "form_schema") val formSchema: TemplateFormSchema? = null,
    val tags: List<TemplateTag>,
    @Json(name = "feature") val feature: Feature? = null,
    val online: Boolean,
    @Json(name = "execute_type") val executeType: String? = null,
    @Json(name = "form_type") val formType: String? = null,
    @Json(name = "prompt_schema") val promptSchema: String? = null,
    @Json(name = "cost") val cost: Long? = null,
    @Json(name = "default_selected") val isDefaultSelected: Boolean? = null,
    @Json(name = "labels") val labels: List<String>? = null,
    @Transient val highlights: List<HighLightItem>? = null
)
