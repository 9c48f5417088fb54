package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 模板表单组件。JSON 名与构造形状由 FormComponentJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class FormComponent(
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "text") val text: String?,
    @Json(name = "width") val width: Int,
    @Json(name = "input") val input: InputConfig?,
    @Json(name = "mockIndex") val mockIndex: Int? = null,
)
