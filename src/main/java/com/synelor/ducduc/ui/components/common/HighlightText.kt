package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.network.response.HighLightText
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Advanced composable that supports three highlighting modes:
 * 1. Backend-provided highlight segments (via HighLightText list)
 * 2. Client-side keyword highlighting (fallback when backend doesn't send highlighted)
 * 3. Plain text display (no highlighting)
 *
 * @param text The main text to display
 * @param keyword Client-side search/filter keyword for fallback highlighting
 * @param highlights Backend-provided highlight segments (priority over keyword)
 * @param fontSize Text font size
 * @param lineHeight Text line height
 * @param color Normal text color
 * @param highlightColor Highlight color
 * @param maxLines Maximum number of lines
 * @param overflow Overflow behavior
 * @param modifier Modifier for styling
 *
 * Priority: highlights > keyword > plain text
 */
@Composable
fun HighlightText(
    text: String,
    keyword: String? = null,
    highlights: List<HighLightText>? = null,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = textMainColor,
    highlightColor: Color = textGreenHightLightColor,
    maxLines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    modifier: Modifier = Modifier
) {
    // Any non-empty highlights list wins over keyword. A null, empty or blank keyword with no
    // highlights falls through to plain text.
    when {
        // Priority 1: Backend-provided highlight segments
        !highlights.isNullOrEmpty() -> {
            if (highlights.isEmpty()) {
                BasicText(text = "", modifier = modifier)
                return
            }
            val highlightAnnotatedString = buildAnnotatedString {
                // Only the segments are shown here, in list order, and the text parameter is not
                // used. Each segment's highlight flag picks between the two colors.
                highlights.forEach { segment ->
                    withStyle(
                        style = SpanStyle(
                            color = if (segment.highlight) highlightColor else color
                        )
                    ) {
                        append(segment.text)
                    }
                }
            }
            // No color is passed to Text, so each span's own color decides how its segment looks.
            Text(
                text = highlightAnnotatedString,
                modifier = modifier,
                fontSize = fontSize,
                lineHeight = lineHeight,
                maxLines = maxLines,
                overflow = overflow
            )
        }

        // Priority 2: Client-side keyword highlighting
        !keyword.isNullOrBlank() -> {
            val lowerText = text.lowercase()
            val lowerKeyword = keyword.lowercase()

            val annotatedString = buildAnnotatedString {
                var currentIndex = 0

                while (true) {
                    // Both sides are lowercased, so matching ignores case. For example, "Duck
                    // duck" with keyword "DUCK" gives highlights at 0..4 and 5..9.
                    val matchIndex = lowerText.indexOf(lowerKeyword, currentIndex)

                    if (matchIndex == -1) {
                        // No more matches, append remaining text with normal color
                        withStyle(style = SpanStyle(color = color)) {
                            // This also runs when the last match ends the text. The substring is
                            // then empty and nothing visible is added.
                            append(text.substring(currentIndex))
                        }
                        break
                    }

                    // Append text before match with normal color
                    if (matchIndex > currentIndex) {
                        withStyle(style = SpanStyle(color = color)) {
                            append(text.substring(currentIndex, matchIndex))
                        }
                    }

                    // Append highlighted match
                    val matchEnd = matchIndex + lowerKeyword.length
                    withStyle(
                        style = SpanStyle(
                            color = highlightColor
                        )
                    ) {
                        // The span is cut from the original text, so the highlighted part keeps
                        // its own casing, such as "Duck" rather than "duck".
                        append(text.substring(matchIndex, matchEnd))
                    }

                    // Matches never overlap because the search resumes after each match. The
                    // keyword is non-blank here, so matchEnd is always past matchIndex and the
                    // loop always ends.
                    currentIndex = matchEnd
                }
            }

            Text(
                text = annotatedString,
                modifier = modifier,
                fontSize = fontSize,
                lineHeight = lineHeight,
                maxLines = maxLines,
                overflow = overflow
            )
        }

        // Priority 3: Plain text (no highlighting)
        else -> {
            Text(
                text = text,
                modifier = modifier,
                color = color,
                fontSize = fontSize,
                lineHeight = lineHeight,
                maxLines = maxLines,
                overflow = overflow
            )
        }
    }
}
