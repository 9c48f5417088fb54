package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/** 版本更新弹窗：content 为新版本信息。 */
data class VersionUpdateControl(
    @Json(name = "content") val content: VersionContent? = null
) : BaseDialogControlData()
