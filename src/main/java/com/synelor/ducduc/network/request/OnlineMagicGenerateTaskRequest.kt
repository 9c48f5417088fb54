package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 发布（上线）一个已生成的作品，附标题与正文。
 */
data class OnlineMagicGenerateTaskRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "title") val title: String,
    @Json(name = "text") val text: String,
)
