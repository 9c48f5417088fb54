/*
 * Decodes one system message from JSON: its text, an optional cover with its size, a target, an
 * optional sender and Style, and a viewed flag.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only viewed is a var, so the read state can change in place, and the JSON key uid fills id.
 */
@JsonClass(generateAdapter = true)
data class SystemMessage(
    @Json(name = "uid")
    val id: String,

    @Json(name = "cover")
    val cover: String?,

    @Json(name = "title")
    val title: String,

    @Json(name = "description")
    val description: String,

    @Json(name = "type")
    val type: String,

    @Json(name = "target")
    val target: SystemMessageTarget,

    @Json(name = "sender")
    val sender: UserModel?,

    @Json(name = "style")
    val style: Style?,

    @Json(name = "cover_width")
    val coverWidth: Int?,

    @Json(name = "cover_height")
    val coverHeight: Int?,

    @Json(name = "viewed")
    var viewed: Boolean, // 是否已查看

    @Json(name = "timestamp")
    val timestamp: Long
)
