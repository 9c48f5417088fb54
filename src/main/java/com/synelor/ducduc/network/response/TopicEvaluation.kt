/*
 * Holds evaluation counts under the keys hang, top, superman, npc and la, plus mine and
 * sum_number; every field is nullable and has a default, so a caller may omit any of them.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicEvaluation(
    @Json(name = "hang")
    val hang: Int? = 0,
    @Json(name = "top")
    val top: Int? = 0,
    @Json(name = "superman")
    val superman: Int? = 0,
    @Json(name = "npc")
    val npc: Int? = 0,
    @Json(name = "la")
    val la: Int? = 0,
    @Json(name = "mine")
    val mine: String? = "",
    @Json(name = "sum_number")
    val sumNumber: Int? = 0
)
