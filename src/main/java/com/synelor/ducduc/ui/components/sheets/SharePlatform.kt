package com.synelor.ducduc.ui.components.sheets

import androidx.annotation.DrawableRes

/**
 * 分享面板上的一个平台：id 是分享目标（如 wechat_session、qq），channel 是上报用的渠道名，
 * name 和 iconRes 用于展示。
 */
data class SharePlatform(
    val id: String,
    val channel: String,
    val name: String,
    @DrawableRes val iconRes: Int,
)
