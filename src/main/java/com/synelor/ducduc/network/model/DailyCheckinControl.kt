package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.synelor.ducduc.network.response.GetCheckInV2Response

/** 签到弹窗：content 为签到状态。 */
data class DailyCheckinControl(
    @Json(name = "content") val content: GetCheckInV2Response? = null
) : BaseDialogControlData()
