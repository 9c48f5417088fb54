/*
 * Request body with one user_id field, which may be null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UsersDislikeRequest(
    @Json(name = "user_id") val userId: String?
)
