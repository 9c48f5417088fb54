/*
 * Request body for recommended templates, with page_index, number and tab required and type,
 * device_id and scene optional.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.utils.DeviceUtils

@JsonClass(generateAdapter = true)
data class TemplatesRecommendRequest(
    @Json(name = "page_index") val pageIndex: Int,
    @Json(name = "number") val number: Int,
    @Json(name = "tab") val tab: String,
    val type: String? = "",
    @Json(name = "device_id") val deviceId: String = DeviceUtils.getDeviceId(),
    @Json(name = "scene") val scene: String = "",
)
