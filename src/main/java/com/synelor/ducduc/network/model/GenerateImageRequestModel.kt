package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 画板生图请求。image 为当前画布（或保留笔触时的涂鸦）图，refImage 为保留笔触的遮罩；
 * sToken 为生成状态（GenerateStatus.value），generateMode 为 GenerateMode.value。
 */
data class GenerateImageRequestModel(
    @Json(name = "image") val image: String?,
    @Json(name = "ref_image") val refImage: String? = null,
    @Json(name = "seed") val seed: Int? = null,
    @Json(name = "inpaint") val inpaint: Boolean = false,
    @Json(name = "mask_flag") val maskFlag: String? = null,
    @Json(name = "s_token") val sToken: Int,
    @Json(name = "charactor_ref") val charactorRef: String? = null,
    @Json(name = "style_ref") val styleRef: String? = null,
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int,
    @Json(name = "prompt") val prompt: String,
    @Json(name = "user_agent") val userAgent: String,
    @Json(name = "language") val language: String,
    @Json(name = "generate_mode") val generateMode: String,
    @Json(name = "prompt_struct") val promptStruct: PromptStructModel? = null,
    @Json(name = "ear_id") val earId: String? = null,
    @Json(name = "session_id") val sessionId: String,
    @Json(name = "background_ref") val backgroundRef: String? = null,
    @Json(name = "tool_state") val toolState: String? = null,
    @Json(name = "cache_img_key") val cacheImgKey: String? = null,
    @Json(name = "original_image") val originalImage: String? = null,
)
