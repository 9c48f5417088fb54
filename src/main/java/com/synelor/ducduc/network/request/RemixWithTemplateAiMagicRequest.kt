package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.utils.GlobalHolder

/**
 * 带模板表单的二次创作请求。JSON 名与主构造形状由 RemixWithTemplateAiMagicRequestJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class RemixWithTemplateAiMagicRequest(
    @Json(name = "entry_point_post_id") val entryPointPostId: String? = null,
    @Json(name = "related_asset_id") val relatedAssetId: String? = null,
    @Json(name = "related_post_id") val relatedPostId: String? = null,
    @Json(name = "related_element_id") val relatedElementId: String? = null,
    @Json(name = "carriage_post_id") val carriagePostId: String? = null,
    @Json(name = "parent_id") val parentId: String? = null,
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "template_id") val templateId: String? = null,
    @Json(name = "feature") val feature: RemixFeature,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "form") val form: Map<String, FusionReference>? = null,
    @Json(name = "source") val source: String? = null,
    @Json(name = "override_task_id") val overrideTaskId: String? = null,
    @Json(name = "version") val version: Int = GlobalHolder.interfaceVersion,
) {
    /**
     * AIMagicViewModel names the template entryPointTemplateId; it is sent as template_id. The
     * adapter has no field for usedElementId, so it is not part of this request's JSON.
     */
    constructor(
        entryPointPostId: String? = null,
        relatedAssetId: String? = null,
        relatedPostId: String? = null,
        relatedElementId: String? = null,
        carriagePostId: String? = null,
        parentId: String? = null,
        mode: String? = null,
        entryPointTemplateId: String?,
        feature: RemixFeature,
        ratio: String? = null,
        form: Map<String, FusionReference>? = null,
        source: String? = null,
        overrideTaskId: String? = null,
        @Suppress("UNUSED_PARAMETER") usedElementId: String? = null,
    ) : this(
        entryPointPostId = entryPointPostId, relatedAssetId = relatedAssetId,
        relatedPostId = relatedPostId, relatedElementId = relatedElementId,
        carriagePostId = carriagePostId, parentId = parentId, mode = mode,
        templateId = entryPointTemplateId, feature = feature, ratio = ratio, form = form,
        source = source, overrideTaskId = overrideTaskId
    )
}
