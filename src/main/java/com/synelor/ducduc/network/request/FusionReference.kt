package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 生成任务的一项引用输入：inputType 为 image、video 或 text，inputValue 为远端路径或文本。
 */
data class FusionReference(
    @Json(name = "input_type") val inputType: String,
    @Json(name = "input_value") val inputValue: String,
)
