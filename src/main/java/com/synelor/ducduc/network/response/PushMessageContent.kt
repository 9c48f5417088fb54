/*
 * Carries the payload of a push message as 17 nullable properties. Each property is tied by @Json
 * to a snake_case key and defaults to null, so a message may hold any subset of them. Most come in
 * pairs of an id string and the full model it refers to, such as post_id with post.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.TaskGenerateModel
import com.synelor.ducduc.network.model.UserModel

/**
 * With generateAdapter = true, Moshi uses PushMessageContentJsonAdapter for this class, and the
 * null defaults stand in for any keys that adapter did not read.
 */
@JsonClass(generateAdapter = true)
data class PushMessageContent(
    @Json(name = "task_id") val taskId: String? = null,
    @Json(name = "task") val task: TaskGenerateModel? = null,
    @Json(name = "entry_point_post_id") val entryPointPostId: String? = null,
    @Json(name = "entry_point_post") val entryPointPost: PostModel? = null,
    @Json(name = "parent_id") val parentId: String? = null,
    @Json(name = "parent") val parentPost: PostModel? = null,
    @Json(name = "carriage_post_id") val carriagePostId: String? = null,
    @Json(name = "carriage_post") val carriagePost: PostModel? = null,
    @Json(name = "post_id") val postId: String? = null,
    @Json(name = "post") val post: PostModel? = null,
    @Json(name = "comment_id") val commentId: String? = null,
    @Json(name = "comment") val comment: CommentModel? = null,
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "user") val user: UserModel? = null,
    @Json(name = "topic") val topic: TopicModel? = null,
    @Json(name = "circle") val circle: CircleModel? = null,
    @Json(name = "scene") val scene: String? = null
)
