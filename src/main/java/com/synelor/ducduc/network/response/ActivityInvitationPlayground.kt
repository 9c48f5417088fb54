package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.PostModel

/**
 * 活动落地页的一条参与记录：uid 用于删除，post 为参与的作品。
 */
data class ActivityInvitationPlayground(
    @Json(name = "uid") val uid: String = "",
    @Json(name = "post") val post: PostModel? = null,
)
