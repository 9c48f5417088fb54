/*
 * Wraps one AI material in a single-element PostModel with a fresh getUUID() uid for the
 * full-screen previewer. A template counts as video only when it carries a non-blank videoUrl.
 */
package com.synelor.ducduc.utils

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.Shape

/**
 * 素材树里点开一个素材（参考图、参考视频、模板封面）时，把它包成只有一个元素的本地帖子（随机 uid）交给大图预览。
 */
object AiMaterialPreviewHelper {

    fun createPreviewPostModel(aiMaterial: AIMaterials): PostModel {
        val isVideo = aiMaterial.type == "video" ||
            (aiMaterial.type == "template" && !aiMaterial.videoUrl.isNullOrBlank())
        val imageUrl = aiMaterial.imageUrl.orEmpty()
        val element = PostElement(
            type = if (isVideo) "video" else "image",
            imageUrl = imageUrl,
            contentUrl = if (isVideo) aiMaterial.videoUrl.orEmpty() else imageUrl,
            imageShape = Shape(),
            localUri = aiMaterial.localUri,
            isLocalElement = aiMaterial.localUri != null,
        )
        return PostModel(
            uid = getUUID(),
            elements = listOf(element),
            isLocal = aiMaterial.localUri != null,
        )
    }
}
