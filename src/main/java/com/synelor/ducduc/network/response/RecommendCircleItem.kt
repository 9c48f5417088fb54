package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 新手引导推荐中的圈子条目。JSON 名与构造形状由 RecommendCircleItemJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class RecommendCircleItem(
    @Json(name = "type") override val type: String,
    @Json(name = "content") val circle: CircleModel? = null,
) : RecommendItem()
