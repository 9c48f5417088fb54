package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.CommentModel

/**
 * 评论分页：list 为本页评论，total 为总数，cursor 用于下一页，more 表示是否还有下一页。
 */
data class CommentListResponse(
    @Json(name = "list") val list: List<CommentModel> = emptyList(),
    @Json(name = "total") val total: Int = 0,
    @Json(name = "cursor") val cursor: Long? = null,
    @Json(name = "more") val more: Boolean = false,
)
