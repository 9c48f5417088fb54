/*
 * Response data holding a more flag, default false, and optional circle items.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CircleResponse (
    val more: Boolean = false,
    val items: List<CircleListItem>? = null,
)
