package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 活动关卡下参与作品的分页请求：pageNumber 从 1 开始。
 */
data class ActivityInvitationPlaygroundRequest(
    @Json(name = "stage_id") val stageId: String,
    @Json(name = "page_number") val pageNumber: Int,
    @Json(name = "page_size") val pageSize: Int,
)
