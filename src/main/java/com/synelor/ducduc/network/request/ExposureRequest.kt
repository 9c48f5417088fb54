package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.utils.DeviceUtils

/**
 * 曝光请求体 - 单个曝光事件。
 * 对应服务端字段：`uid`, `device_id`。
 */
@JsonClass(generateAdapter = true)
data class ExposureRequest(
        @Json(name = "uid")
        val uid: String?,
        @Json(name = "device_id")
        val deviceId: String = DeviceUtils.getDeviceId(),
)
