package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 举报帖子：type 为举报原因。
 */
data class PostsTipOffRequest(
    @Json(name = "type") val type: String,
    @Json(name = "uid") val uid: String,
)
