package com.synelor.ducduc.network.response

/**
 * 正在生成的合照及其活动阶段，供生成中提示使用。
 */
data class PlayGroundWithStageId(
    val playground: Playground,
    val stageId: String,
)
