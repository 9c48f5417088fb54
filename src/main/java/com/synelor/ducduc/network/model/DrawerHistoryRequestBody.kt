package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 一次作画过程的上报：起止时间与耗时（毫秒）、生成状态与提示词、画布尺寸及撤销次数。
 */
data class DrawerHistoryRequestBody(
    @Json(name = "draw_start_timestamp") val drawStartTimestamp: Long,
    @Json(name = "draw_end_timestamp") val drawEndTimestamp: Long,
    @Json(name = "draw_elapsed_time") val drawElapsedTime: Long,
    @Json(name = "generate_status") val generateStatus: Int,
    @Json(name = "image_prompt") val imagePrompt: String?,
    @Json(name = "parent_id") val parentId: String?,
    @Json(name = "seed") val seed: Int?,
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int,
    @Json(name = "aspect_ratio") val aspectRatio: String,
    @Json(name = "session_id") val sessionId: String?,
    @Json(name = "undo_count") val undoCount: Int,
    @Json(name = "image_mode") val imageMode: String,
    @Json(name = "task_name") val taskName: String,
    @Json(name = "user_agent") val userAgent: String,
)
