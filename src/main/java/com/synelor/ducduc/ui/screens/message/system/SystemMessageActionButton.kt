/*
 * Draws a full-width, pill-shaped action button for a system message and calls onAction when it is
 * tapped. The label and the background, border and text colors come from message.style, and the
 * theme defaults are used when a value is missing. toComposeColor turns each color string into a
 * Compose Color, accepting only 8 hex digits with an optional leading #. Failing that, it tries an
 * optional fallback string through the private toComposeColorOrNull, then returns defaultColor.
 * The button passes no fallback string, so any missing or malformed style color ends at the theme
 * default.
 */
package com.synelor.ducduc.ui.screens.message.system

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.network.model.SystemMessage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * 系统消息操作按钮
 *
 * @param message 系统消息对象
 * @param onAction 点击按钮时的回调函数
 * @param height 按钮高度，默认 40.dp
 */
@Composable
fun SystemMessageActionButton(
    message: SystemMessage,
    onAction: () -> Unit,
    height: Dp = 40.dp
) {
    // 获取按钮文字（优先使用 style.button_text，找不到使用默认值）
    // 颜色优先使用 message.style，找不到使用 Color.kt 中的默认值
    val buttonText = message.style?.buttonText ?: "查看详情"

    // 转换系统消息 style 中的颜色字符串为 Compose Color
    val backgroundColor = message.style?.buttonBgColor.toComposeColor(defaultColor=commonButtonColor)
    // With the transparent default, the 1.dp border is invisible unless the style supplies a
    // border color.
    val borderColor = message.style?.buttonBorderColor.toComposeColor(defaultColor=Color.Transparent)
    val textColor = message.style?.buttonTextColor.toComposeColor(defaultColor=textMainColor)

    //按钮边角半径为高度的一半 = height/2
    val clipShape = RoundedCornerShape(height/2)

    Box(
        modifier = Modifier
            .height(height) // 按钮高度
            .fillMaxWidth()
            .border(1.dp, borderColor, clipShape)
            .background(backgroundColor, clipShape)
            .noEffectClickable {
                onAction()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = buttonText,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = sourceHanMedium
        )
    }
}

/**
 * 将字符串颜色转换为 Compose Color
 */
fun String?.toComposeColor(defaultColor: Color = Color.Gray, defaultColorString: String? = null): Color {
    // 先尝试解析自己
    if (!this.isNullOrBlank()) {
        // Example: " #ff112233 " is trimmed, loses its #, and becomes "FF112233", which has length
        // 8.
        val cleanHex = this.trim().removePrefix("#").uppercase()
        // Only 8-digit values are read, as alpha then red, green and blue; a 6-digit "#112233"
        // fails this test and falls through to the fallback string.
        if (cleanHex.length == 8) {
            return try {
                // "FF112233".toLong(16) is 4279312947, which Color reads as fully opaque 0x112233;
                // a non-hex character such as in "GG112233" throws and is caught below.
                Color(cleanHex.toLong(16))
            } catch (_: NumberFormatException) {
                // 自身解析失败，尝试默认值
                defaultColorString?.toComposeColorOrNull() ?: defaultColor
            }
        }
        // 长度不对，也尝试默认值
        defaultColorString?.toComposeColorOrNull()?.let { return it }
    } else {
        // 自身为空，尝试默认值
        defaultColorString?.toComposeColorOrNull()?.let { return it }
    }
    // 都失败了，返回兜底默认 Color
    return defaultColor
}

// 辅助扩展，安全解析 String 为 Color（失败返回 null）
private fun String?.toComposeColorOrNull(): Color? {
    if (this.isNullOrBlank()) return null
    val cleanHex = this.trim().removePrefix("#").uppercase()
    // This applies the same trim, # and length rules as toComposeColor but returns null instead of
    // a default, so callers can chain it with ?:.
    if (cleanHex.length != 8) return null
    return try {
        Color(cleanHex.toLong(16))
    } catch (_: NumberFormatException) {
        null
    }
}
