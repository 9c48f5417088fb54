package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.domain.FollowModel

/**
 * 关注/粉丝分页。JSON 名与构造形状由 GetFollowedUserResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class GetFollowedUserResponse(
    @Json(name = "page_number") val pageNumber: Int,
    @Json(name = "page_size") val pageSize: Int,
    @Json(name = "total") val total: Int,
    @Json(name = "list") val list: List<FollowModel>,
    @Json(name = "max_id") val maxId: Long? = null,
    @Json(name = "min_id") val minId: Long? = null,
    @Json(name = "session_id") val sessionId: String? = null,
)
