package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 贴图分类
 */
@JsonClass(generateAdapter = true)
data class StickerCategory(
    /**
     * 贴图名(中文)
     */
    @Json(name = "name_zh")
    val nameZh: String,
    /**
     * 贴图名(英文)
     */
    @Json(name = "name_en")
    val nameEn: String,
    /**
     * 贴图列表
     */
    @Json(name = "stickers")
    val stickers: List<Sticker>,
)
