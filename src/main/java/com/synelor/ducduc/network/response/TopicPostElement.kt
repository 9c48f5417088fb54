/*
 * Holds a type string together with its PostModel content, for Moshi to parse.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel

@JsonClass(
    generateAdapter = true
)
data class TopicPostElement(
    val type: String,
    val content: PostModel
)
