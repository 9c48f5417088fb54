/*
 * Pairs an optional numeric level with an optional StyleModel; both are null when absent from the
 * JSON.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LevelModel(
    @Json(name="level")
    val level: Int? = null,
    @Json(name="style")
    val style: StyleModel? = null,
)
