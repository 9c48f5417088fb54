package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 帖子上的富标签（话题或圈子）。JSON 名与构造形状由 RichTagJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class RichTag(
    @Json(name = "topic_id") val topicId: String? = null,
    @Json(name = "topic_kind") val topicKind: String? = null,
    @Json(name = "type") val type: String,
    @Json(name = "name") val name: String,
    @Json(name = "theme_config") val themeConfig: ThemeConfig? = null,
)
