/*
 * Calls onReachEnd for every true value, including repeats; false values and a null callback do
 * nothing.
 */
package com.synelor.ducduc.ui.screens.post.item

import kotlinx.coroutines.flow.FlowCollector

/**
 * 收集“是否滚到接近末尾”的流：变为 true 时调用 onReachEnd。
 */
internal class ReachEndCollector(private val onReachEnd: (() -> Unit)?) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) onReachEnd?.invoke()
    }
}
