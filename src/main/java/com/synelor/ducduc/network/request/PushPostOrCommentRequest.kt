/*
 * Holds the fields of a request body that Moshi reads and writes through a generated adapter, with
 * every property defaulted so any subset can be set.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.utils.GlobalHolder

@JsonClass(generateAdapter = true)
data class PushPostOrCommentRequest(

    // 帖子或评论的文本内容。
    @Json(name = "text")
    var text: String? = null,

    // 可选的。父帖子ID。
    @Json(name = "parent_id")
    var parentId: String? = null,

    // 接口版本，默认取自 GlobalHolder。
    var version: Int = GlobalHolder.interfaceVersion,

    @Json(name = "entry_point_post_id")
    var entryPostId: String? = null,

    @Json(name = "carriage_post_id")
    var entryCommentId: String? = null,

    // 可选的。内容元素。
    @Json(name = "elements")
    var elements: List<PostElementInfo>? = null,

    // 可选的。话题列表。
    @Json(name = "topics")
    var topics: List<String>? = null,

    @Json(name = "circle")
    var circleId: String? = null,
    @Json(name = "number")
    var number: Int? = null,
    @Json(name = "new_player")
    var newPlayer: Boolean? = false,
)
