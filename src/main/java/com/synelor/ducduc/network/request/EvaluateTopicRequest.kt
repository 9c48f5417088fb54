/*
 * Pairs a required topicId with a nullable type, mapped to the JSON keys topic_id and type.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EvaluateTopicRequest(
        @Json(name = "topic_id")
        val topicId: String,
        @Json(name = "type")
        val type:String?
)
