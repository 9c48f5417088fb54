package com.synelor.ducduc.ui.screens.magicpublish

/**
 * 附加参考图：[imageRef] 图片来源，[relatedId] 关联帖子 ID，[udid] 选图时的唯一标识。
 */
data class ImageReferenceItem(
    val imageRef: ImageReference,
    val relatedId: String? = null,
    val udid: Long = 0
)
