/*
 * Names an image element by type and path, and delete is false when the key is absent.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageElementRequest(
    @Json(name = "type") val type: String,
    @Json(name = "path") val path: String,
    val delete: Boolean = false
)
