/*
 * Holds one material-library entry with four required strings; its adapter rejects a null or
 * missing value for any of them.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
/**
 * ## 物料库（素材库）之具体某个素材的强类型实体类
 */
data class MaterialLibItem(
    @Json(name = "type") val type: String,
    @Json(name = "image") val image: String,
    @Json(name = "content") val content: String,
    @Json(name = "md5") val md5: String
)
