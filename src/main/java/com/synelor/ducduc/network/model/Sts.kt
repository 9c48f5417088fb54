package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 上传用的临时凭证与目标存储桶。JSON 名与构造形状由 StsJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class Sts(
    @Json(name = "credentials") val credentials: Credentials,
    @Json(name = "prefix") val prefix: String,
    @Json(name = "bucket") val bucket: String,
    @Json(name = "region") val region: String,
    @Json(name = "endpoint") val endpoint: String? = null,
    @Json(name = "type") val type: String,
)
