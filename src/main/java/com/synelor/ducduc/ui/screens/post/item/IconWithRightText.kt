/*
 * Draws a fixed-height, optionally clickable row: an icon, or a spinner while loading, then a gap
 * and a text label. The icon is a drawable resource id (Int) or a URL string rendered by
 * DucDucImage. Each click increments a remembered counter, and that value is passed to
 * animatedClickScale on the icon. Tint and text colour come from the explicit arguments first,
 * then from whiteTheme.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.animatedClickScale
import com.synelor.ducduc.ui.modifiers.noEffectClickable

@Composable
fun IconWithRightText(
    iconRes: Any,
    text: String,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    whiteTheme: Boolean = false,
    iconTint: Color? = null,
    textColor: Color? = null,
    loading: Boolean = false,
    spacing: Dp = 6.dp,
    iconSize: Dp = 16.dp,
    minWidth: Dp = 40.dp,
    textSize: Int = 13,
    height: Dp = 48.dp,
    tintIcon: Boolean = true,
    horizontal: Arrangement.Horizontal = Arrangement.Center
) {
    // The counter survives recomposition and only ever grows, so every click gives
    // animatedClickScale a new value.
    val clickCount = remember { mutableIntStateOf(0) }

    // An explicit tint wins; otherwise whiteTheme gives white, else null. For example, iconTint =
    // null and whiteTheme = false gives null, so the icon keeps its own colours.
    val effectiveTint = iconTint ?: if (whiteTheme) Color.White else null
    // Unlike the tint, the text colour is never null and falls back to black.
    val effectiveTextColor = textColor ?: if (whiteTheme) Color.White else Color.Black

    val rowModifier = modifier
        .height(height)
        .widthIn(min = minWidth)
        .then(
            if (onClick != null) {
                // The wrapper is remembered with onClick as its key, so it is rebuilt only when
                // the callback changes. It bumps the counter before calling the callback.
                val onClick = remember(onClick) { { clickCount.intValue += 1; onClick() } }
                Modifier.noEffectClickable(onClick = onClick)
            } else Modifier
        )
        .background(Color.Transparent) // 透明背景铺满整个组件
    Row(
        modifier = rowModifier,
        horizontalArrangement = horizontal,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spinner has the same iconSize as the icon, so the label does not move while loading.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(iconSize),
                color = Color.White,
                strokeWidth = 2.dp,
                trackColor = Color.Black
            )
        } else {
            // An iconRes that is neither Int nor String leaves the icon slot empty, but the spacer
            // and text are still drawn.
            when (iconRes) {
                is Int -> {
                    // The colour filter is applied only when tintIcon is true and a tint was
                    // resolved.
                    Image(
                        painter = painterResource(id = iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize)
                            .animatedClickScale(clickCount.intValue),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = if (effectiveTint != null && tintIcon) ColorFilter.tint(effectiveTint) else null
                    )
                }

                is String -> {
                    DucDucImage(
                        url = iconRes,
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize)
                            .animatedClickScale(clickCount.intValue),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = if (effectiveTint != null && tintIcon) ColorFilter.tint(effectiveTint) else null,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(spacing))
        // The line height equals the font size, so textSize 13 gives 13.sp for both and a single
        // tight line.
        Text(
            text = text,
            color = effectiveTextColor,
            fontSize = textSize.sp,
            lineHeight = textSize.sp
        )
    }
}
