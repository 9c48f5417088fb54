/*
 * Shows a password prompt that turns teen mode off through the shared view model, toasts the
 * result and, on success, leaves the screen before calling onSuccess.
 */
package com.synelor.ducduc.ui.screens.settings.teenmode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.launch

/**
 * 关闭青少年模式面板。
 *
 * 用户需要输入密码才能关闭青少年模式，
 * 关闭失败则提示并保持模式开启状态。
 */
@Composable
fun TeenModeClosePanel(
    navController: NavController,
    model: SharedViewModel = hiltViewModel(),
    onBack: () -> Unit = {},
    onSuccess: () -> Unit = {}
) {
    // The toggle runs in a coroutine from this scope, which is cancelled when the panel leaves
    // composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    
    TeenModePasswordCell(
        "输入密码",
        "输入密码以关闭青少年模式",
        navController,
        model,
        { password ->
            // 密码少于 4 位时不做处理
            if (password.length >= 4) {
                scope.launch {
                    val success = model.toggleTeenMode(false, password)
                    if (success) {
                        model.toast("关闭青少年模式成功")
                        // The screen pops itself before notifying the caller; on failure the panel
                        // stays open for another try.
                        navController.navigateUp()
                        onSuccess()
                    } else {
                        model.toast("关闭青少年模式失败")
                    }
                }
            }
        },
        false,
        onBack
    )
}
