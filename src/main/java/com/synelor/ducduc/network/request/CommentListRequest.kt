package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 评论分页请求：uid 为帖子（取一级评论）或一级评论（取其回复）；cursor 为上一页返回的游标，首页为 null。
 */
data class CommentListRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "cursor") val cursor: Long? = null,
    @Json(name = "page_size") val pageSize: Int = 20,
)
