package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 活动关卡下参与作品的一页，total 为全部条数。
 */
data class ActivityInvitationPlaygroundsResponse(
    @Json(name = "list") val list: List<ActivityInvitationPlayground> = emptyList(),
    @Json(name = "total") val total: Int = 0,
)
