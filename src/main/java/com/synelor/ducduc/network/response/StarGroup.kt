/*
 * A named group of StarModel entries; an absent key takes its default, while an explicit JSON null
 * stays null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarGroup(
    @Json(name = "uid")
    val uid: String? = "",
    @Json(name = "name")
    val name: String? = "",
    @Json(name = "stars")
    val stars: List<StarModel>? = null
)
