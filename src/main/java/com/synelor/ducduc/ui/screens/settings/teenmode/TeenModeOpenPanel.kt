/*
 * Sets a teen mode password in two steps, then switches teen mode on. Below 4 characters,
 * newPassword keeps the entry cell shown; at 4 or more, the confirmation cell replaces it. A match
 * stores the password and enables the mode, leaving the screen and calling onSuccess only if
 * enabling succeeds.
 */
package com.synelor.ducduc.ui.screens.settings.teenmode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.launch

@Composable
fun TeenModeOpenPanel(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onSuccess: () -> Unit = {}
) {
    // Password entered in the first step; empty until at least 4 characters were set
    val newPassword = remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()

    // The two conditions are complementary, so exactly one cell is composed at a time.
    if (newPassword.value.length < 4) {
        TeenModePasswordCell(
            "输入密码",
            "此密码为关闭青少年模式的密码",
            navController, sharedViewModel,
            onPasswordChange = { password -> newPassword.value = password }
        )
    }

    if (newPassword.value.length >= 4) {
        TeenModePasswordCell(
            "确认密码",
            "请在此输入所设置的密码",
            navController, sharedViewModel,
            onPasswordChange = { password ->
                if (password.length >= 4) {
                    if (password == newPassword.value) {
                        // Runs in this composable's scope, storing the password before turning
                        // teen mode on.
                        scope.launch {
                            sharedViewModel.setTeenModePassword(newPassword.value)
                            if (sharedViewModel.toggleTeenMode(true)) {
                                sharedViewModel.toast("打开青少年模式成功")
                                navController.navigateUp()
                                onSuccess()
                            } else {
                                sharedViewModel.toast("打开青少年模式失败")
                            }
                        }
                    } else {
                        // Emptying drops the length from 4 or more to 0, which brings back the
                        // first step so both entries start over.
                        newPassword.value = ""
                        sharedViewModel.toast("两次密码不一致，请重新输入！")
                    }
                }
            }
        )
    }
}
