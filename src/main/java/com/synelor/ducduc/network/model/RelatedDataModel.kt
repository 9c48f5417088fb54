/*
 * Holds the optional circles list, read from the JSON key circles and null when absent.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.response.CircleModel

@JsonClass(generateAdapter = true)
data class RelatedDataModel(@Json(name = "circles") val circles:List<CircleModel>?=null)
