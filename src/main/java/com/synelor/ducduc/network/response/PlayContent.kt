package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 玩法活动脚本。JSON 名与构造形状由 PlayContentJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class PlayContent(
    @Json(name = "uid") val uid: String,
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "description") val description: String,
    @Json(name = "cover") val cover: String,
    @Json(name = "cover_width") val coverWidth: Int,
    @Json(name = "cover_height") val coverHeight: Int,
    @Json(name = "degree") val degree: Int,
    @Json(name = "content") val content: Map<String, Any> = emptyMap(),
    @Json(name = "style") val style: Style,
) {
    /** 生成所用的模型元素；adapter 没有单独的字段，它随脚本的 content 下发。 */
    val elementId: String?
        get() = content["element_id"] as? String
}
