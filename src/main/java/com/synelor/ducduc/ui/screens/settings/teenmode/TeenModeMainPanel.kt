/*
 * Shows the teen mode landing panel. A status heading and a button label both switch on isEnable,
 * and a fixed description text sits between them. The panel holds no state and does no navigation
 * of its own: tapping the button only calls onClickPrivacyAccount, and the caller decides what to
 * show next. The same callback runs whether the mode is on or off, so the caller must check
 * isEnable itself to tell turning on from turning off.
 */
package com.synelor.ducduc.ui.screens.settings.teenmode

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 青少年模式主面板：显示当前是否开启、模式说明，以及开启/关闭按钮。
 * 按钮只通知调用方切换到设置密码或输入密码面板。
 */
@Composable
fun TeenModeMainPanel(
    isEnable: Boolean,
    controller: NavController,
    onClickPrivacyAccount: () -> Unit
) {
    // The column fills the screen on the light grey page background, with 24 dp side padding that
    // also sets the button's width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8F8))
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(50.dp))
        Image(
            painter = painterResource(R.drawable.ic_teen_mode),
            contentDescription = null,
            modifier = Modifier.size(80.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Only this heading and the button label change with isEnable. The image and the
        // description stay the same in both states.
        Text(
            text = if (isEnable) "青少年模式已开启" else "青少年模式未开启",
            color = textDefaultColor,
            fontSize = 18.sp,
            fontFamily = sourceHanBold,
            lineHeight = 21.sp
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The description is shown at 60% alpha and centred, so it can wrap across several lines
        // without shifting the layout.
        Text(
            text = "开启后，青少年模式下22:00-06:00无法使用app，关闭需要输入所设置的密码",
            color = textDefaultColor.copy(alpha = 0.60f),
            fontSize = 14.sp,
            lineHeight = 21.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(40.dp))
        // The whole 48 dp rounded bar is the tap target. noEffectClickable is used, as on the
        // other custom buttons in these screens.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color(0xFF202020), RoundedCornerShape(24.dp))
                .noEffectClickable { onClickPrivacyAccount() },
            contentAlignment = Alignment.Center
        ) {
            // When enabled, the label comes from a string resource; when disabled, it uses a fixed
            // inline string.
            Text(
                text = if (isEnable) stringResource(R.string.close_teen_mode) else "开启青少年模式",
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = sourceHanBold
            )
        }
    }
}
