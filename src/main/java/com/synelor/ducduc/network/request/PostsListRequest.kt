/*
 * Carries the filter, sort and paging fields for a posts-list request, serialized to JSON by
 * Moshi, with @Json mapping camelCase properties to snake_case keys.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's adapter. Callers must pass feed and sort, since they have no
 * defaults, while pageNumber falls back to 40 and community, original and recommend fall back to
 * false.
 */
@JsonClass(generateAdapter = true)
data class PostsListRequest(
    val feed: Boolean,
    val condition: String? = null,
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "parent_id") val parentId: String? = null,
    @Json(name = "family_id") val familyId: String? = null,
    @Json(name = "template_id") val templateId: String? = null,
    val tag: String? = null,
    @Json(name = "topic_type") val topicType: String? = null,
    @Json(name = "topic_id") val topicId: String? = null,
    @Json(name = "last_min_id") val lastMinId: Long? = null,
    @Json(name = "last_session_id") val lastSessionId: String? = null,
    @Json(name = "page_number") val pageNumber: Int = 40,
    val sort: String?,
    val mine: Boolean? = null,
    val remix: Boolean? = null,
    val community: Boolean = false,
    val original: Boolean = false,
    val recommend: Boolean = false,
    @Json(name = "current_session_uuid") val currentSessionUUID: String? = null,
    @Json(name = "api_version") val apiVersion: Int? = null,
)
