package com.synelor.ducduc.network.model

import com.synelor.ducduc.domain.RewardItem

/**
 * 任务奖励与全局 task_awards 中的奖励项同形：number 与 target_type（currency、exp）。
 */
typealias TaskReward = RewardItem
