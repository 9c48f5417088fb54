package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 玩法脚本 v2 样式中的各处图片与文案；maskCover 是颜色值字符串。
 */
data class V2Style(
    @Json(name = "thumbnail") val thumbnail: String? = null,
    @Json(name = "dialog_cover") val dialogCover: String? = null,
    @Json(name = "home_cover") val homeCover: String? = null,
    @Json(name = "button_image") val buttonImage: String? = null,
    @Json(name = "step_text") val stepText: String? = null,
    @Json(name = "mask_cover") val maskCover: String? = null,
    @Json(name = "aggregation_cover") val aggregationCover: String? = null,
)
