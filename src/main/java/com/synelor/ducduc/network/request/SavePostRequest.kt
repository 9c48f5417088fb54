package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 保存帖子。
 */
data class SavePostRequest(
    @Json(name = "uid") val uid: String
)
