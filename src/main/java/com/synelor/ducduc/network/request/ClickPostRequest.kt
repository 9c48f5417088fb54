package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 帖子点击上报。
 */
data class ClickPostRequest(
    @Json(name = "uid") val uid: String
)
