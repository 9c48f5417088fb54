package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** 控制型消息 */
@JsonClass(generateAdapter = true)
data class SystemMessageControl(
    @Json(name = "content")
    val content: SystemMessage?
) : BaseDialogControlData()
