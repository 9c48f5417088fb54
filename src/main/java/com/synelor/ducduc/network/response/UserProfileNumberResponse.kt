package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 个人主页相关各项数据
 */
@JsonClass(generateAdapter = true)
data class UserProfileNumberResponse(
    @Json(name = "post_number") val postNumber: Int? = null,
    @Json(name = "comment_number") val commentNumber: Int? = null,
    @Json(name = "collect_number") val collectNumber: Int? = null,
    @Json(name = "asset_number") val assetNumber: Int? = null,
    @Json(name = "topic_number") val topicNumber: Int? = null,
)
