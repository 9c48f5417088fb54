/*
 * Holds a system message parsed by Moshi, adding a required content payload to the shared message
 * fields.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * getUpdate is excluded from JSON and defaults to a lambda that returns null.
 */
@JsonClass(generateAdapter = true)
class SystemMessageModel(
    override val id: String,
    override val catalogue: String,
    override val type: String,
    override val sender: UserModel?,
    override val timestamp: Long,
    override val read: Boolean,
    override val cursor: Long,
    @Json(name = "content")
    val content: SystemMessageContent,
    @Json(ignore = true)
    override val getUpdate: () -> PostModel? = { null }
) : BasicMessageModel() {
}
