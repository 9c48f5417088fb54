/*
 * Closed set of extra events pulled from network responses: a toast or task awards.
 */
package com.synelor.ducduc.network.handler

import com.synelor.ducduc.domain.TaskAwards

/**
 * 网络请求统一获取的附加数据
 *
 */
sealed class SideEffect {
    data class Toast(val toast: String) : SideEffect()
    data class TaskAwardsReceived(val taskAwards: TaskAwards) : SideEffect()// 任务奖励
}
