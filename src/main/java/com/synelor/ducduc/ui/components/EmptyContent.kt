/*
 * Draws a centered empty-state picture and text that can optionally be shifted and tapped.
 */
package com.synelor.ducduc.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 空数据占位：居中的空状态图和“暂无数据”。
 * offsetY 与 extraOffset 相加后作为纵向偏移；传了 onRefresh 时点击占位即重新加载。
 */
@Composable
fun EmptyContent(
    offsetY: Dp = 0.dp,
    onRefresh: (() -> Unit)? = null,
    extraOffset: Dp = 0.dp,
) {
    // The full-size Box centers the Column, so the offset is measured from the center. offsetY =
    // -40.dp with extraOffset = 10.dp moves the content up 30.dp.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The offset comes before the click modifier, so the tap area moves with the visible
        // content. Without onRefresh no click handling is added at all.
        Column(
            modifier = Modifier
                .offset(y = offsetY + extraOffset)
                .then(if (onRefresh != null) Modifier.noEffectClickable(onClick = onRefresh) else Modifier),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 120.dp picture sits 8.dp above the text because of spacedBy.
            Image(
                painter = painterResource(R.drawable.empty_tip),
                contentDescription = null,
                modifier = Modifier.size(120.dp),
                contentScale = ContentScale.Fit
            )
            // The text uses the theme's default text color at half alpha.
            Text(
                text = stringResource(R.string.no_data),
                color = textDefaultColor.copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
            )
        }
    }
}
