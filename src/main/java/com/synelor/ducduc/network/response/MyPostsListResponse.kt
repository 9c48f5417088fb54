package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.PostModel

/**
 * 我的/他人的帖子、评论、收藏分页：cursor 用于下一页。
 */
data class MyPostsListResponse(
    @Json(name = "list") val list: List<PostModel> = emptyList(),
    @Json(name = "cursor") val cursor: Long? = null,
    @Json(name = "total") val total: Int = 0,
)
