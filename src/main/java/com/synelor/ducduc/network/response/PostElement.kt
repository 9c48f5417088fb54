package com.synelor.ducduc.network.response

import android.net.Uri
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing JSON fields fall back to these defaults. UDID takes System.nanoTime() per instance and
 * is part of equals and hashCode, so two elements parsed from identical JSON normally compare
 * unequal.
 */
@JsonClass(generateAdapter = true)
data class PostElement(
    @Json(name = "ai") var isAI: Boolean = false,
    var type: String = "",
    @Json(name = "image") var imageUrl: String = "",
    @Json(name = "content") var contentUrl: String = "",
    @Json(name = "image_shape") var imageShape: Shape = Shape(),
    @Json(name = "content_shape") var contentShape: Shape = Shape(),
    var materials: MutableList<AIMaterials>? = null,
    @Json(name = "uid") var uid: String? = null,
    @Json(name = "asset_id") var assetId: String? = null,
    var ratio: String? = null,
    val template: Template? = null,

    var localUri: Uri? = null,
    var isLocalElement: Boolean = false,
    var generatedState: String? = "SUCCESS",

    var generateType: String? = null,
    var generateFailReason: String? = null,
    var process: Int = 0,
    var taskId: String? = null,
    var isSelectImage: Boolean? = false,
    var isPushSuccess: Boolean? = false,
    var fromType: String? = "default",

    var UDID: Long = System.nanoTime()
) {
    /** The element's AI template when it came from a template recommendation ("ai_element_template"). */
    var aiElementTemplate: AiElementTemplate? = null

    /** Whether the element was built from a UGC template (a user's work used as a template); not part of the JSON. */
    @Transient
    var isUGCTemplate: Boolean = false

    /** A UGC template whose only input is its prompt; not part of the JSON. */
    @Transient
    var isUGCTemplateOnlyPrompt: Boolean = false

    /** How many people have used this element's template (0 when it has none). */
    val usageCount: Int
        get() = aiElementTemplate?.usageCount ?: 0

    /**
     * The image shape, or a square 1x1 when the shape is missing or not positive, so callers can
     * divide by its width and height.
     */
    fun safeGetImageShape(): Shape =
        if (imageShape.width > 0 && imageShape.height > 0) imageShape else Shape(1, 1)

    /**
     * Whether a generation can be submitted for this element: a prompt-only UGC template needs a
     * non-blank prompt; otherwise there must be materials and no input slot may be left empty
     * ("input" / "multi_input").
     */
    fun canSubmit(): Boolean {
        val list = materials ?: return false
        if (isUGCTemplateOnlyPrompt) return list.any { it.type == "prompt" && !it.text.isNullOrBlank() }
        return list.isNotEmpty() && list.none { it.type == "input" || it.type == "multi_input" }
    }

    // Returns null when no material has an input type
    fun getInputMaterials(): List<AIMaterials>? {
        // Also returns null when materials itself is null. Type names match exactly and
        // case-sensitively, and the result is a new list, so editing it leaves materials
        // unchanged.
        return materials?.filter { material ->
            material.type == "image" ||
                    material.type == "video" ||
                    material.type == "text" ||
                    material.type == "input" ||
                    material.type == "disable" ||
                    material.type == "multi_input"
        }?.takeIf { it.isNotEmpty() }?.toMutableList()
    }
}
