/*
 * Shows CommonDialogState's composable, scaling it from and to zero over 10 ms as its isVisible
 * flag changes.
 */
package com.synelor.ducduc.ui.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

/**
 * 统一弹窗容器
 */
@Composable
fun CommonDialog() {
    AnimatedVisibility(
        visible = CommonDialogState.isVisible,
        enter = scaleIn(
            initialScale = 0f,
            animationSpec = tween(10)
        ),
        exit = scaleOut(
            targetScale = 0f,
            animationSpec = tween(10)
        )
    ) {
        // Content must be assigned before isVisible turns true, since it is lateinit.
        CommonDialogState.content()
    }
}
