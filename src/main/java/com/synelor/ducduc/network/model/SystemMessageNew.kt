/*
 * Describes a system message record whose display fields and style are optional, while type,
 * timestamp and target must be present and non-null when parsed.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * cover_width and cover_height map to camel-case properties, and every other JSON name matches its
 * property name.
 */
@JsonClass(generateAdapter = true)
data class SystemMessageNew(
    @Json(name = "uid")
    val uid: String?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "cover")
    val cover: String?,
    @Json(name = "cover_width")
    val coverWidth: Float?,
    @Json(name = "cover_height")
    val coverHeight: Float?,
    @Json(name = "type")
    val type: String,
    @Json(name = "timestamp")
    val timestamp: Long,
    @Json(name = "sender")
    val sender: UserModel?,
    @Json(name = "target")
    val target: SystemMessageTarget,
    @Json(name = "style")
    val style: Style?,
)
