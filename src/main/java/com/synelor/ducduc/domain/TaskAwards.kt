/*
 * Holds task progress and reward data read from JSON, with every field optional and rewards given
 * as a nested list of RewardItem entries.
 */
package com.synelor.ducduc.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskAwards(
    @param:Json(name = "number")   val name: String?,
    @param:Json(name = "finish_count")   val finishCount: Int?,
    @param:Json(name = "max_reward_number") val maxRewardNumber: Int?,
    @param:Json(name = "rewards")   val rewards: List<RewardItem>?,
)
