package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 删除动态请求体
 *
 * @property uid 唯一标识符
 */
@JsonClass(generateAdapter = true)
data class DeletePostRequest(
    @Json(name = "uid") val uid: String? = null
)
