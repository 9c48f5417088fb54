/*
 * Carries an action, a scene, a Long ts and a MetaData object, each nullable and mapped to a
 * same-named JSON key.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventReport(

    @Json(name = "action")
    val action: String?,
    @Json(name = "scene")
    val scene: String?,
    @Json(name = "ts")
    val ts: Long?,
    @Json(name = "metaData")
    val metaData: MetaData?,
)
