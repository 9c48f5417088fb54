/*
 * Holds seven request values and their JSON key names for Moshi, which uses a generated adapter;
 * deviceId and number have no defaults, so they must always be supplied.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostsRecommendRequestV2(
  @Json(name = "device_id")
  val deviceId: String,

  @Json(name = "channel")
  val channel: String? = "app-android",

  @Json(name = "number")
  val number: Int,

  @Json(name = "tab")
  val tab: String? = null,

  @Json(name = "cursor") val cursor: Long = 0L,

  @Json(name = "version")
  val version: Int = 4,

  @Json(name = "page_index")
  val pageIndex: Int = 0
)
