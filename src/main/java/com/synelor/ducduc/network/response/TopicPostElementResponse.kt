/*
 * One page of TopicPostElement items, with a cursor and a more flag.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class TopicPostElementResponse(
    val cursor: Long,
    val items: List<TopicPostElement>,
    val more: Boolean
)
