/*
 * One global dialog slot: the composable to show, a Compose-observed visibility flag that
 * CommonDialog reads, and a dismiss action that by default only hides it.
 */
package com.synelor.ducduc.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 全局的弹窗显示框架
 */
object CommonDialogState {
    /**
     * 用于展示内容的 [Composable]
     */
    lateinit var content: @Composable () -> Unit

    var isVisible by mutableStateOf(false)

    var onDismiss: (() -> Unit) = { isVisible = false }
}
