/*
 * Draws a tappable icon stacked above an optional caption, centred in a column of fixed height and
 * minimum width. The icon is loaded from a URL when iconRes is a String, or from a drawable
 * resource when it is an Int. A spinner replaces the icon while loading. Each click first bumps a
 * shared counter, which drives the icon's scale animation, and then calls the caller's handler.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
fun IconWithBottomText(
    iconRes: Any,
    text: String,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    tinted: Boolean = false,
    iconTint: Color? = null,
    textColor: Color? = null,
    loading: Boolean = false,
    space: Dp = 4.dp,
    iconSize: Dp = 16.dp,
    minWidth: Dp = 40.dp,
    textSize: Int = 13,
    height: Dp = 48.dp,
    applyTintToIcon: Boolean = true,
    textHidden: Boolean = false
) {
    // An explicit iconTint always wins; otherwise tinted gives white, and the default is no tint
    // at all.
    val actualTint = iconTint ?: if (tinted) Color.White else null
    val actualTextColor = textColor ?: if (tinted) Color.White else Color.Black

    // Incremented on every click to drive the icon's click scale animation
    val clickTrigger = remember { mutableIntStateOf(0) }
    // Keyed on onClick, so a new wrapper is built whenever the caller passes a different handler.
    val onClickTriggered: () -> Unit = remember(onClick) {
        {
            clickTrigger.intValue++
            onClick?.invoke()
        }
    }
    // The click modifier is added only when onClick is non-null, so without a handler the counter
    // never changes and the icon never animates.
    Column(
        modifier = modifier
            .height(height)
            .widthIn(min = minWidth)
            .then(if (onClick != null) Modifier.noEffectClickable(onClick = onClickTriggered) else Modifier)
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Loading takes precedence over any icon; if iconRes is neither a String nor an Int, no
        // icon is drawn, but the caption still is.
        when {
            loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(iconSize),
                    color = Color.White,
                    strokeWidth = 2.dp,
                    trackColor = Color.Black
                )
            }

            // The tint reaches the icon only when applyTintToIcon is true. For example, tinted =
            // true with applyTintToIcon = false gives white text over an untinted icon.
            iconRes is String -> {
                DucDucImage(
                    url = iconRes,
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .animatedClickScale(clickTrigger.intValue),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = if (actualTint != null && applyTintToIcon) ColorFilter.tint(
                        actualTint
                    ) else null
                )
            }

            iconRes is Int -> {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .animatedClickScale(clickTrigger.intValue),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = if (actualTint != null && applyTintToIcon) ColorFilter.tint(
                        actualTint
                    ) else null
                )
            }
        }
        // Hiding the text also drops the spacer, so the icon is centred alone within the column's
        // height.
        if (!textHidden) {
            Spacer(Modifier.height(space))
            // Line height equals font size, so the default 13 sp caption has no extra leading
            // inside the 48 dp column.
            Text(
                text = text,
                color = actualTextColor,
                fontSize = textSize.sp,
                lineHeight = textSize.sp
            )
        }
    }
}
