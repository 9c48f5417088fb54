package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 帖子分享上报。
 */
data class SharePostRequest(
    @Json(name = "uid") val uid: String
)
