package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 用户在活动中上传的输入：image 为图片路径，subject 为主体标记。
 */
data class UserInput(
    @Json(name = "image") val image: String,
    @Json(name = "subject") val subject: String? = null,
)
