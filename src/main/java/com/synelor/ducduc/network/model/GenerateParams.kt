/*
 * Holds the optional generate_model and ratio strings from a JSON object; both default to null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenerateParams(
    @Json(name = "generate_model")
    val generateModel: String? = null,
    @Json(name = "ratio")
    val ratio: String? = null,
)
