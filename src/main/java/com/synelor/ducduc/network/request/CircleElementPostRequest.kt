package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 圈层元素请求体
 *
 * @property number 返回条目数量
 * @property circle 圈层
 * @property feature 特征开关
 * @property mode 模式
 * @property cursor 分页游标
 * @property history 历史记录
 */
@JsonClass(generateAdapter = true)
open class CircleElementPostRequest(
    @Json(name = "number") val number: Int,
    @Json(name = "circle") val circle: String,
    @Json(name = "feature") val feature: Boolean = false,
    @Json(name = "mode") val mode: String,
    @Json(name = "cursor") val cursor: Long?,
    @Json(name = "history") val history: List<String>?
)
