/*
 * Holds the five rating states in display order and turns a TopicEvaluation's per-rating counts
 * into whole-number percentages of its sum. getStates matches each state by key and returns a copy
 * carrying the floored share. A null evaluation yields the template list with zero values.
 * getPercentageInt returns 0 when the total is missing or not positive.
 */
package com.synelor.ducduc.ui.components.evaluation

import androidx.compose.ui.graphics.Color

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicEvaluation

/**
 * 状态列表（百分比会动态刷新）
 */
object TopicEvaluationConstants {
    /**
     * Template list whose values are all 0; getStates returns copies, so this list is never
     * changed.
     */
    val ALL_STATES = listOf(
        EvaluationState("夯", "hang", 0, Color(0xFFFF3E3E), R.drawable.ic_topic_hang),
        EvaluationState("顶级", "top", 0, Color(0xFFFF9B3E), R.drawable.ic_topic_top),
        EvaluationState("人上人", "superman", 0, Color(0xFFEBBA0A), R.drawable.ic_topic_superman),
        EvaluationState("NPC", "npc", 0, Color(0xFFDDD377), R.drawable.ic_topic_npc),
        EvaluationState("拉", "la", 0, Color(0xFFB2B2B2), R.drawable.ic_topic_la),
    )

    /**
     * 根据评价数据计算状态（百分比整数，向下取整）
     */
    fun getStates(evaluation: TopicEvaluation?): List<EvaluationState> {
        return evaluation?.let {
            // Output keeps the ALL_STATES order; a key with no branch below keeps its 0 value.
            ALL_STATES.map { state ->
                when (state.key) {
                    "hang" -> state.copy(value = getPercentageInt(it.hang , it.sumNumber))
                    "top" -> state.copy(value = getPercentageInt(it.top, it.sumNumber))
                    "superman" -> state.copy(value = getPercentageInt(it.superman, it.sumNumber))
                    "npc" -> state.copy(value = getPercentageInt(it.npc, it.sumNumber))
                    "la" -> state.copy(value = getPercentageInt(it.la, it.sumNumber))
                    else -> state
                }
            }
        } ?: ALL_STATES
    }

    /**
     * 计算百分比（向下取整到整数），总数缺失或不大于 0 时返回 0
     */
    private fun getPercentageInt(count: Int?, total: Int?): Int {
        val totalValue = total ?: 0
        // A null, zero or negative total makes every state 0 and avoids dividing by zero.
        if (totalValue <= 0) return 0
        // A null count for a single rating counts as 0.
        val countValue = count ?: 0

        // Integer division floors the result: a count of 1 out of 3 gives 100 / 3 = 33, so the
        // five values can sum to less than 100.
        return ((countValue * 100) / totalValue)

    }
}
