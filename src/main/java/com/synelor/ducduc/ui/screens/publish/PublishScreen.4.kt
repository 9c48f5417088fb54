package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.duoGuan
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.forkButtonBgGradientEndColor
import com.synelor.ducduc.ui.theme.forkButtonBgGradientStartColor
import com.synelor.ducduc.ui.theme.forkButtonBorderGradientEndColor
import com.synelor.ducduc.ui.theme.forkButtonBorderGradientStartColor
import com.synelor.ducduc.ui.theme.tagShape
import com.synelor.ducduc.ui.theme.textDefaultColor

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun PreviewSelectedTag() {
    // No onRemove is passed, so the preview's tag ignores taps.
    SelectedTag("test")
}


@Composable
fun SelectedTag(
    tag: String,
    modifier: Modifier = Modifier,
    onRemove: ((String) -> Unit)? = null
) {
    // The whole tag is the tap target, not just the close icon. A tap calls onRemove with the raw
    // tag, without the "#". With no onRemove, the tap does nothing.
    Box(
        modifier = modifier.wrapContentSize()
            .noEffectClickable {onRemove?.invoke(tag)},
        contentAlignment = Alignment.TopStart
    ) {
        // Modifier order matters here. The border is drawn before the clip, and the fill is
        // clipped to tagShape. Padding comes last, so the gradient also covers the padded area
        // around the text and icon.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .border(
                    width = 1.5.dp, brush = Brush.verticalGradient(
                        colors = listOf(
                            forkButtonBorderGradientStartColor.copy(alpha = 0.12f),
                            forkButtonBorderGradientEndColor.copy(alpha = 0.12f),
                        )
                    ), shape = tagShape
                )
                .clip(tagShape)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            forkButtonBgGradientStartColor.copy(alpha = 0.2f),
                            forkButtonBgGradientEndColor.copy(alpha = 0.2f),
                        )
                    )
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The "#" is added only for display, so callers pass the tag without it.
            Text(
                "#$tag", color = textDefaultColor.copy(alpha = 0.8f), fontSize = 9.sp, fontFamily = duoGuan,
                lineHeight = 12.sp
            )
            // The icon has no click handler of its own; removal comes from the enclosing Box.
            Icon(
                painter = painterResource(R.drawable.close_svg), contentDescription = null,
                modifier = Modifier.size(12.dp), tint = textDefaultColor
            )
        }
    }
}


@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun PreviewTagSheetContent() {
    val publishModel = hiltViewModel<PublishViewModel>()
    val sharedModel = hiltViewModel<SharedViewModel>()
    TagSheetContent(sharedModel, publishModel, {}, false)
}
