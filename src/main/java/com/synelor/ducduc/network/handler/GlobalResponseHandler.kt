/*
 * Process-wide hub for SideEffect values: sendEffect never suspends, the oldest pending effect is
 * dropped once 64 slots fill, and effects sent with no subscribers are lost.
 */
package com.synelor.ducduc.network.handler

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 全局响应接收工具
 *
 */
object GlobalResponseHandler {
    private val _sideEffects = MutableSharedFlow<SideEffect>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val sideEffects: SharedFlow<SideEffect> = _sideEffects.asSharedFlow()

    fun sendEffect(effect: SideEffect) {
        _sideEffects.tryEmit(effect)
    }
}
