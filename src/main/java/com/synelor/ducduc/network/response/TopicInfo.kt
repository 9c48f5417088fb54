package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 话题详情。JSON 名与构造形状由 TopicInfoJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class TopicInfo(
    @Json(name = "topic_id") val topicId: String,
    @Json(name = "cover") val cover: String,
    @Json(name = "title") val title: String,
    @Json(name = "kind") val kind: String,
    @Json(name = "user_participate") val userParticipate: Boolean,
    @Json(name = "description") val description: String,
    @Json(name = "theme_config") val themeConfig: ThemeConfig?,
    @Json(name = "share_config") val shareConfig: ShareConfig,
    @Json(name = "generate_config") val generateConfig: GenerateConfig,
    @Json(name = "prerequisites") val prerequisites: List<String>,
    @Json(name = "creator_name") val creatorName: String,
)
