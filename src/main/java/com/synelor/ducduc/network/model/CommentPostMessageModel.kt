/*
 * Comment-on-post message model with a Moshi-generated adapter. getUpdate stays out of the JSON
 * and returns the comment held in content, or null when content is absent.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CommentPostMessageModel(
    override val id: String,
    override val catalogue: String,
    override val type: String,
    override val sender: UserModel?,
    override val timestamp: Long,
    override val read: Boolean,
    override val cursor: Long,
    @Json(name = "content") val content: MessageCommentPost?,
    @Json(ignore = true) override val getUpdate: () -> PostModel? = { content?.comment }
) : BasicMessageModel()
