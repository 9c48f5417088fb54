package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 标记一个已完成的生成任务为已查看。
 */
data class SetTemplateTaskCheckedRequest(
    @Json(name = "uid") val uid: String
)
