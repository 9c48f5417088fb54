/*
 * Request body carrying a uid and a delete flag, both required.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicCollectRequest(
    val uid: String,
    val delete: Boolean,
)
