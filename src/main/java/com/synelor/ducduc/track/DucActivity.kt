package com.synelor.ducduc.track

/**
 * 上报用的玩法活动信息，对应 activity_id / activity_name / activity_type / activity_degree。
 */
data class DucActivity(
    val id: String,
    val name: String,
    val type: String,
    val degree: Int,
)
