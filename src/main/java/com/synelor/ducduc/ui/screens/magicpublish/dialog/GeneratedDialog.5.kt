package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.rememberCurrentLanguageState
import com.synelor.ducduc.ui.fonts.SourceHanRegular
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.TextDefaultColor

// Single-line prompt: a highlighted "@handle" followed by the prompt text,
// separated by a full-width colon for Chinese and ": " otherwise.
@Composable
private fun PromptText(text: String, at: String = stringResource(R.string.magic_bun)) {
    // Only the first component of the language state is used, as the code compared against "zh".
    val (lang) = rememberCurrentLanguageState()
    val annotatedString = buildAnnotatedString {
        withStyle(SpanStyle(color = NPCAtColor, fontSize = 10.sp, fontFamily = SourceHanRegular)) {
            append("@" + at)
        }
        withStyle(SpanStyle(color = TextDefaultColor, fontSize = 10.sp, fontFamily = SourceHanRegular)) {
            // The full-width colon carries its own spacing, so no space follows it: "hi" gives
            // "：hi" in Chinese and ": hi" otherwise.
            append(if (lang == "zh") "\uff1a$text" else ": $text")
        }
    }
    // With one line and an ellipsis, long prompts are cut at the end, so the leading handle stays
    // visible.
    Text(
        annotatedString,
        textAlign = TextAlign.Center,
        lineHeight=14.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier
            .graphicsLayer(alpha = 0.6f)
            .onPlaced { layoutCoordinates ->
            })
}
