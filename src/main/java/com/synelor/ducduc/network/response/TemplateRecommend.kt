/*
 * Wraps one recommended post and the single element of it that is in use, and answers template,
 * corner, prompt and type questions about that element. Every accessor goes through
 * getUsedElementOrNull, so the first call fills usedElement and later calls reuse it.
 * createAiElementTemplateIfNotExist swaps usedElement for a copy that has a ugc-sourced
 * AiElementTemplate built from the element's urls and type. It also records in
 * hasAiElementTemplate whether a template was already present, and
 * hasAiElementTemplateOfSourceData reads that record first.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel

@JsonClass(generateAdapter = true)
data class TemplateRecommend(
    @Json(name = "used_element_id")
    val usedElementId: String? = null,
    @Json(name = "post")
    val post: PostModel? = null,
    var usedElement: PostElement?,
    var hasAiElementTemplate: Boolean? = null
) {

    /**
     * Resolves once and caches the result in usedElement. With no usedElementId it takes the
     * post's first element, or null if post or its elements are null. An id with no match gives
     * null, which is not cached, so the search runs again on the next call.
     */
    fun getUsedElementOrNull(): PostElement? {
        if (usedElement == null) {
            usedElement = if (usedElementId != null) {
                post?.elements?.firstOrNull { element -> element.uid == usedElementId }
            } else {
                post?.elements?.firstOrNull()
            }
        }
        return usedElement
    }

    /**
     * The getter needs its own JVM name, because its default name would clash with the
     * getUsedElementOrNull function.
     */
    @get:JvmName("usedElementOrNullValue")
    val usedElementOrNull: PostElement? get() = getUsedElementOrNull()

    /**
     * Same clash avoidance as above, here with getTemplateCornerOrNull.
     */
    @get:JvmName("templateCornerOrNullValue")
    val templateCornerOrNull: TemplateCorner? get() = getTemplateCornerOrNull()

    fun getAIElementTemplateOrNull(): AiElementTemplate? {
        return getUsedElementOrNull()?.aiElementTemplate
    }

    fun getTemplateOrNull(): Template? {
        return getUsedElementOrNull()?.template
    }

    fun getTemplateCornerOrNull(): TemplateCorner? {
        return getAIElementTemplateOrNull()?.corner
    }

    fun isUGCTemplate(): Boolean {
        // A null anywhere in the chain, such as no element or no template, counts as not UGC.
        return getAIElementTemplateOrNull()?.isUGCTemplate() ?: false
    }

    fun getUGCPromptOrNull(): String? {
        // Gives null when there is no element, when materials is null, or when no material has
        // type "prompt".
        return getUsedElementOrNull()?.materials?.firstOrNull { it.type == "prompt" }?.text
    }

    fun isGifTemplate(): Boolean {
        // A missing template makes the left side null, so the comparison gives false.
        return getAIElementTemplateOrNull()?.type == "gif"
    }

    fun createAiElementTemplateIfNotExist() {
        // The call resolves usedElement so that the direct read below sees it.
        getUsedElementOrNull()
        usedElement?.let {
            if (it.aiElementTemplate == null) {
                // The flag is recorded before the template is attached, so
                // hasAiElementTemplateOfSourceData stays false for this element afterwards.
                hasAiElementTemplate = false
                val imageUrl = it.imageUrl
                val contentUrl = it.contentUrl
                val type = it.type
                // The new template is set on the result of copy(), and only that result is stored
                // as usedElement.
                usedElement = it.copy().also { element ->
                    element.aiElementTemplate = AiElementTemplate(
                        uid = "ai_template",
                        sourceType = "ugc",
                        imageUrl = imageUrl,
                        contentUrl = contentUrl,
                        type = type
                    )
                }
            } else {
                hasAiElementTemplate = true
            }
        }
    }

    fun hasAiElementTemplateOfSourceData(): Boolean {
        // A non-null flag wins, whether it came from JSON or from
        // createAiElementTemplateIfNotExist. For example, after the create step on an element
        // without a template, this returns false even though a template now exists.
        return hasAiElementTemplate ?: (getAIElementTemplateOrNull() != null)
    }
}
