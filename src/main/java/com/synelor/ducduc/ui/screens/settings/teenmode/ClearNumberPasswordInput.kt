/*
 * Shows a four-digit numeric PIN entry as four separate underlined slots instead of a plain text
 * field. A BasicTextField holds the input and filters each edit before handing it to the caller,
 * who owns the password state and passes it back in. The decoration box draws the slots from that
 * password, and focus is requested once so the number keyboard opens straight away.
 */
package com.synelor.ducduc.ui.screens.settings.teenmode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun ClearNumberPasswordInput(
    modifier: Modifier = Modifier,
    password: String = "",
    onValueChange: (String) -> Unit = {},
    boxWidth: Dp = 60.dp,
    spacing: Dp = 20.dp
) {
    // Remembered so the same requester is attached to the field and later used by the
    // LaunchedEffect.
    val focusRequester = remember { FocusRequester() }

    // The filter lambda is rebuilt only when onValueChange changes; a rejected edit is dropped, so
    // the field keeps showing the previous password.
    BasicTextField(
        value = password,
        // Only accept up to 4 digits
        onValueChange = remember(onValueChange) { { newValue -> if (newValue.length <= 4 && newValue.all { it.isDigit() }) onValueChange(newValue) } },
        modifier = modifier.focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        cursorBrush = SolidColor(Color.Transparent),
        decorationBox = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Always draws four slots, and a missing character gives empty text, so "12" shows
                // 1, 2, blank, blank.
                for (i in 0 until 4) {
                    val char = password.getOrNull(i)?.toString() ?: ""

                    Box(
                        modifier = Modifier.width(boxWidth),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        Text(
                            text = char,
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                        // The slot whose index equals the password length gets the full colour,
                        // marking the next digit to type; once four digits are entered no slot is
                        // highlighted.
                        Divider(
                            thickness = 6.dp,
                            color = if (i == password.length) textMainColor else textMainColor.copy(
                                alpha = 0.6f
                            )
                        )
                    }
                    // Spacing goes only between slots, giving three gaps.
                    if (i < 3) Spacer(Modifier.width(spacing))
                }
            }
        }
    )

    // The Unit key runs this only on first composition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
