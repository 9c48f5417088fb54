package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.response.CircleModel

/*
 * 认证圈子对象
 */
@JsonClass(generateAdapter = true)
data class CertificationRelateData(
    @Json(name = "circles")
    val circles: List<CircleModel>? = null,
)
