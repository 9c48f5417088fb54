/*
 * Defines reusable Compose buttons. Four of them are image buttons built the same way: a Box with
 * a ripple-free clickable and an Image that fills the box. A tap runs onClick only when enabled is
 * not false and onClick is non-null. They differ in the drawable shown and in how a disabled state
 * looks: dimmed, swapped for another drawable, or unchanged. CreateButton instead draws a pill
 * with gradients and stroked text, with colours chosen by active and opacity and clicks gated by
 * enabled.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText
import com.synelor.ducduc.ui.theme.radiusAllShape

/**
 * The nullable enabled is read two ways here. A tap counts null as enabled, but the image is full
 * opacity only when enabled is exactly true, so null and false both draw at 0.6 alpha.
 */
@Composable
fun SimplePublishButton(
    modifier: Modifier = Modifier,
    enabled: Boolean? = true,
    onClick: (() -> Unit)? = null
) {
    // The interaction source is remembered so the same instance survives recomposition. With
    // indication null, a press shows no visual feedback.
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clickable(
                interactionSource = source,
                indication = null
            ) {
                // The clickable is attached even when disabled, so a tap on a disabled button is
                // consumed here and simply ignored.
                if (enabled != false && onClick != null) onClick()
            }
    ) {
        Image(
            painter = painterResource(R.drawable.publish_button),
            null,
            modifier = Modifier
                .alpha((if (enabled == true) 1f else 0.6f))
                .fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}


/**
 * When disabled, the button shows a second drawable instead of dimming. A null enabled shows the
 * normal drawable and accepts taps, the same as true.
 */
@Composable
fun SimpleCreateButton(
    modifier: Modifier = Modifier,
    enabled: Boolean? = true,
    onClick: (() -> Unit)? = null
) {
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clickable(
                interactionSource = source,
                indication = null
            ) {
                // The tap rule is the same as in SimplePublishButton: it needs enabled not false
                // and a non-null onClick.
                if (enabled != false && onClick != null) onClick()
            }
    ) {
        Image(
            painter = painterResource(if (enabled != false) R.drawable.create_button else R.drawable.create_button2),
            null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * The pattern matches SimpleCreateButton. Enabled or null shows button_details_rua, and false
 * shows norua.
 */
@Composable
fun SimpleRuaCreateButton(
    modifier: Modifier = Modifier,
    enabled: Boolean? = true,
    onClick: (() -> Unit)? = null
) {
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clickable(
                interactionSource = source,
                indication = null
            ) {
                if (enabled != false && onClick != null) onClick()
            }
    ) {
        Image(
            painter = painterResource(if (enabled != false) R.drawable.button_details_rua else R.drawable.norua),
            null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}


/**
 * The drawable never changes with enabled, so a disabled AICreateButton looks identical and
 * differs only in ignoring taps.
 */
@Composable
fun AICreateButton(
    modifier: Modifier = Modifier,
    enabled: Boolean? = true,
    onClick: (() -> Unit)? = null
) {
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clickable(
                interactionSource = source,
                indication = null
            ) {
                if (enabled != false && onClick != null) onClick()
            }
    ) {
        Image(
            painter = painterResource(R.drawable.selected_rua),
            null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}


/**
 * enabled and active are independent. enabled sets 0.6 alpha and is passed to noEffectClickable,
 * while active only picks the gradients. The modifier order matters. alpha comes first, so it
 * fades border, background and text together. The clip comes before background, so the fill
 * follows radiusAllShape. padding comes last, so it insets only the label and not the clickable
 * area. A null onClick makes a tap do nothing.
 */
@Composable
fun CreateButton(
    modifier: Modifier = Modifier,
    text: String = "",
    borderStartColor: Color,
    borderEndColor: Color,
    backgroundStartColor: Color,
    backgroundEndColor: Color,
    textColor: Color,
    buttonHeight: Dp = 40.dp,
    textSize: TextUnit = 16.sp,
    fontFamily: FontFamily = yuanMo,
    strokeWidth: Float = 6f,
    enabled: Boolean = true,
    active: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    // When not active, the given colors are replaced by a grey look
    Box(
        modifier = modifier
            .alpha((if (enabled) 1f else 0.6f))
            .border(
                1.5.dp,
                if (active) Brush.verticalGradient(listOf(borderStartColor, borderEndColor)) else
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFB2B2B2),
                            Color(0xFFACACAC)
                        )
                    ),
                RoundedCornerShape(20.dp)
            )
            .height(buttonHeight)
            .clip(radiusAllShape)
            .background(
                if (active) Brush.verticalGradient(listOf(backgroundStartColor, backgroundEndColor)) else
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFE0E0E0),
                            Color(0xFFCFCFCF)
                        )
                    )
            )
            .noEffectClickable(enabled) { onClick?.invoke() }
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        // textColor is applied whether or not active is true, so an inactive button keeps its text
        // colour over the grey fill. The label is italic with a white outline of strokeWidth,
        // which defaults to 6.
        StrokeText(
            text,
            color = textColor,
            strokeColor = Color.White,
            fontSize = textSize,
            fontFamily = fontFamily,
            fontStyle = FontStyle.Italic,
            strokeWidth = strokeWidth
        )
    }
}
