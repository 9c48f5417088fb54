package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 新版本信息：path 为下载地址，forced 表示必须更新。
 */
data class VersionContent(
    @Json(name = "path") val path: String? = null,
    @Json(name = "version") val version: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "forced") val forced: Boolean? = null,
)
