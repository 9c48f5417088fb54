/*
 * Open, non-data request class, so subclasses may extend it; only feature has a default (false),
 * while the nullable cursor and history must still be passed explicitly.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class TopicElementPostRequest(

    @Json(name = "number")
    val number: Int,

    @Json(name = "topic")
    val topic: String,

    @Json(name = "feature")
    val feature: Boolean = false,

    @Json(name = "mode")
    val mode: String, // 请求的帖子类型

    @Json(name = "cursor") // 加载元素的游标
    val cursor: Long?,

    @Json(name = "history")
    val history: List<String>?
)
