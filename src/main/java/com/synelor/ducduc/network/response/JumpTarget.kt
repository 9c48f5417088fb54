/*
 * Groups six optional JSON objects under keys template, post, topic, user, circle and h5. Each
 * defaults to null, so Moshi's generated adapter leaves absent keys null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel

@JsonClass(generateAdapter = true)
data class JumpTarget(
    @Json(name = "template")
    val template: Template? = null,

    @Json(name = "post")
    val post: PostModel? = null,

    @Json(name = "topic")
    val topic: TopicModel? = null,

    @Json(name = "user")
    val user: UserModel? = null,

    @Json(name = "circle")
    val circle: CircleModel? = null,

    @Json(name = "h5")
    val h5: H5Model? = null
)
