package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.PostModel

/**
 * 同家族帖子：root 为主帖，list 为本页的二创帖（带 family_id），total 为二创总数。
 */
data class QueryFamilyPostsResponse(
    @Json(name = "root") val root: PostModel? = null,
    @Json(name = "list") val list: List<PostModel> = emptyList(),
    @Json(name = "total") val total: Int = 0,
    @Json(name = "cursor") val cursor: Long? = null,
    @Json(name = "more") val more: Boolean = false,
)
