/*
 * Holds a device id, serialized as deceive_id, and a nullable uid; an omitted id is filled from
 * DeviceUtils.getDeviceId() at construction.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.utils.DeviceUtils

@JsonClass(generateAdapter = true)
data class MetaData(@Json(name = "deceive_id") val deviceId: String = DeviceUtils.getDeviceId(), @Json(name = "uid") val uid: String?)
