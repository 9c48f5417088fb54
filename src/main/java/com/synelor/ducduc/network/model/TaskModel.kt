/*
 * Holds one task as decoded from JSON, with snake_case keys mapped to the progress and
 * reward-count properties, and adds a helper that reads the task's currency reward.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskModel(
    val id: Int,
    val name: String,
    val description: String,
    val type: String,
    val icon: String,
    val status: String,
    val reward: List<TaskReward>,
    val finish: Boolean? = false,
    val redirect: String? = null,

    @Json(name = "cur_progress")
    val curProgress: Int? = null,

    @Json(name = "max_progress")
    val maxProgress: Int? = null,

    // 可重复领奖的任务：是否显示领奖次数、已领次数、最多次数
    @Json(name = "show_progress")
    val showProgress: Boolean? = null,

    @Json(name = "reward_count")
    val rewardCount: Int? = null,

    @Json(name = "max_reward_number")
    val maxRewardNumber: Int? = null
)

/**
 * Returns the number of the first reward whose targetType is "currency", or 0 when none matches,
 * including when the reward list is empty.
 */
fun TaskModel.getCurrencyReward(): Int {
    return reward.find { it.targetType == "currency" }?.number ?: 0
}
