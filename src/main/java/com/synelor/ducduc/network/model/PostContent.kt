/*
 * Holds the content of a post as read from or written to JSON with Moshi. Every property is
 * nullable and has a default, so a payload that carries only some keys still maps to this class.
 * Snake_case JSON keys map to camelCase properties through the Json annotations, and nested values
 * use PromptStruct, UserReferenceImageItem and ImageMeta.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.domain.PromptStruct

/**
 * Moshi generates the JSON adapter for this class from this annotation. An absent key takes the
 * constructor default. That default is null for most properties, but images falls back to an empty
 * list. An explicit JSON null still gives null, so callers must handle both an empty and a null
 * images list.
 */
@JsonClass(generateAdapter = true)
data class PostContent(
    val image: String? = null,
    val text: String? = null,
    @Json(name = "parent_image") val parentImage: String? = null,
    @Json(name = "user_reference_images") val userReferenceImages: List<String>? = null,
    @Json(name = "user_reference_images_v2") val userReferenceImagesV2: List<UserReferenceImageItem>? = null,
    @Json(name = "system_reference_images") val systemReferenceImages: List<String>? = null,
    @Json(name = "user_prompt") val userPrompt: String? = null,
    val manual: Boolean? = null,
    @Json(name = "template_id") val templateId: String? = null,
    @Json(name = "original_image_path") val originalImagePath: String? = null,
    @Json(name = "artwork_path") val artworkPath: String? = null,
    @Json(name = "graffiti_path") val graffitiPath: String? = null,
    @Json(name = "style_path") val stylePath: String? = null,
    @Json(name = "reference_path") val referencePath: String? = null,
    @Json(name = "stroke_path") val strokePath: String? = null,
    @Json(name = "generation_status") val generationStatus: Int? = null,
    @Json(name = "prompt") val prompt: String? = null,
    @Json(name = "num_stroke") val numStroke: Long? = null,
    @Json(name = "prompt_struct") val promptStruct: PromptStruct? = null,
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "background_path") val backgroundPath: String? = null,
    @Json(name = "stroke_mask_path") val strokeMaskPath: String? = null,
    val seed: Int? = null,
    @Json(name = "images") val images: List<String>? = emptyList(),
    @Json(name = "related_update_id") val relatedUpdateId: String? = null,
    @Json(name = "image_metadata") val imageMetadata: ImageMeta? = null
)
