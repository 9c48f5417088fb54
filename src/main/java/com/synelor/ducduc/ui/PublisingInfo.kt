/*
 * Carries one piece of generated artwork toward publishing. Source image paths, generation
 * settings and parent links are read-only values fixed when the object is built. The publish
 * options at the end stay mutable so they can be edited on the same instance afterwards.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PromptStructModel

/**
 * Only kind has no default, so it is the sole required argument. By default the post is visible to
 * the public and the community, remixable and not yet published, with ratio "1:1".
 */
data class PublisingInfo(
    val originalImagePath: String? = null,
    val artworkPath: String? = null,
    val graffitiPath: String? = null,
    val kind: String,
    val parentId: String? = null,
    val parent: PostModel? = null,
    val familyId: String? = null,
    val uid: String? = null,
    val promptStruct: PromptStructModel? = null,
    val generateStatus: GenerateStatus? = null,
    val strokeMaskPath: String? = null,
    val strokePath: String? = null,
    val stylePath: String? = null,
    val referencePath: String? = null,
    val backgroundPath: String? = null,
    val numStroke: Int? = null,
    val topicId: String? = null,
    val topicType: String? = null,
    val prompt: String? = null,
    val seed: Int? = null,
    val mode: String? = null,
    val defaultNpc: String? = null,


    // 需要发布的参数
    var title: String? = null,
    var text: String? = null,
    var tags: List<String>? = null,
    var publicVisible: Boolean? = true,
    var communityVisible: Boolean? = true,
    var remixable: Boolean? = true,
    var published: Boolean?=false,
    var ratio: String?="1:1"
)
