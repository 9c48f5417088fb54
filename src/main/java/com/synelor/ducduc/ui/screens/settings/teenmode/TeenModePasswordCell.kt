/*
 * Draws a full-screen password entry step with a heading, a dimmed secondary line, a numeric
 * password input and an optional forgot-password link. The typed password lives only in this
 * composable's remembered state. Each edit updates that state and is then forwarded through
 * onPasswordChange, so callers react to input without owning it.
 */
package com.synelor.ducduc.ui.screens.settings.teenmode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textHightLightColor

@Composable
fun TeenModePasswordCell(
    mainText: String,
    subText: String,
    navController: NavController,
    model: SharedViewModel = hiltViewModel(),
    onPasswordChange: (String) -> Unit = {},
    showForgotPassword: Boolean = false,
    onForgotPassword: () -> Unit = {}
) {

    // Starts empty and survives recomposition, but is lost when this composable leaves
    // composition, so any caller that needs the value must keep it from onPasswordChange.
    var password by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8F8)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(50.dp))

        Text(
            text = mainText,
            color = textDefaultColor,
            fontSize = 18.sp,
            fontFamily = sourceHanBold,
            lineHeight = 21.sp
        )

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = subText,
            color = textDefaultColor.copy(alpha = 0.60f),
            fontSize = 14.sp,
            fontFamily = sourceHanBold,
            lineHeight = 21.sp
        )

        Spacer(modifier = Modifier.height(30.dp))

        ClearNumberPasswordInput(
            password = password,
            onValueChange = {
                password = it
                onPasswordChange(password)
            },
            boxWidth = 64.dp,
            spacing = 24.dp
        )

        // The spacer sits inside the condition so that no extra 30dp gap is left below the input
        // when the link is hidden.
        if (showForgotPassword) {
            Spacer(modifier = Modifier.height(30.dp))
            Text(
                text = "忘记密码",
                modifier = Modifier.noEffectClickable {
                    // Tapping the link only calls onForgotPassword; it does not change the typed
                    // password.
                    onForgotPassword()
                },
                color = textHightLightColor,
                fontSize = 14.sp,
                fontFamily = sourceHanBold,
                lineHeight = 21.sp
            )
        }

    }

}
