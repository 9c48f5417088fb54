package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 用户参考图：image 为图片路径，relatedId 为图片来源帖子（没有时为 null）。
 */
data class UserReferenceImageItem(
    @Json(name = "image") val image: String = "",
    @Json(name = "related_id") val relatedId: String? = null,
)
