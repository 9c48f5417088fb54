/*
 * Wraps an optional memes list of TopicModel that defaults to null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HotTopicResponse(
    val memes: List<TopicModel>?=null
)
