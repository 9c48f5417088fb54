/*
 * Draws the header for the user guide screens. A bold white title sits above an optional dimmer
 * subtitle on the left, and an optional skip text button sits on the right. Each optional part
 * appears only when its argument is non-null, so callers hide it by passing null rather than an
 * empty value.
 */
package com.synelor.ducduc.ui.screens.userguide.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 引导页顶部栏：标题、可选的副标题，传入 onSkip 时右侧显示"跳过"按钮
 * @param title 标题
 * @param subtitle 副标题，为 null 时不显示
 * @param onSkip 点击"跳过"的回调，为 null 时不显示按钮
 */
@Composable
fun UserGuideTopBar(
    title: String,
    subtitle: String? = null,
    onSkip: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1 lets the text column take all the width the skip button leaves, so a long title
        // wraps instead of pushing the button off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 20.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.Bold
            )
            // The 6dp spacer is inside this check, so a missing subtitle leaves no gap under the
            // title.
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
        }
        if (onSkip != null) {
            TextButton(
                onClick = onSkip,
                contentPadding = PaddingValues(horizontal = 8.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = Color.White.copy(alpha = 0.6f)),
                content = ComposableSingletons.skipButtonContent
            )
        }
    }
}
