/*
 * Represents a topic message whose content may be absent; getUpdate is kept out of JSON and
 * defaults to a function returning null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TopicMessageModel(
    @Json(name = "content") val content: TopicMessageContent?,
    override val id: String,
    override val catalogue: String,
    override val type: String,
    override val sender: UserModel?,
    override val timestamp: Long,
    override val read: Boolean,
    override val cursor: Long,
    @Json(ignore = true)
    override val getUpdate: () -> PostModel? = { null }
) : BasicMessageModel()
