/*
 * Draws a fixed-width white card with rounded corners for editing one text value: a centered
 * title, an outlined text field, and a row with cancel and confirm buttons. The caller owns the
 * text state. The card shows the TextFieldValue it was given and hands edits back through
 * onValueChange, so typed text appears only when the caller stores it and recomposes with the new
 * value. Edits longer than maxLength are rejected. A maxLine of 1 makes the field single-line. The
 * given FocusRequester is attached to the field, so the caller can request focus once it is laid
 * out.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textFieldDefaultContainerColor

/**
 * All inputs are fixed at construction. maxLine is only compared with 1; any other value makes the
 * field multi-line and is not used as a line limit.
 */
class InputDialogContent(
    private val focusRequester: FocusRequester,
    private val maxLine: Int,
    private val textFieldValue: TextFieldValue,
    private val maxLength: Int,
    private val onValueChange: ((TextFieldValue) -> Unit)?,
    private val title: String,
    private val placeholder: String,
    private val onCancel: (() -> Unit)?,
    private val onConfirm: (() -> Unit)?
) {
    /**
     * Being an operator, invoke lets callers draw the card by calling the instance like a function
     * inside composable code.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .width(345.dp)
                .wrapContentHeight()
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title text fills the row's width, so it is centered by TextAlign.Center rather
            // than by the row's arrangement.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth(),
                    text = title,
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium,
                    textAlign = TextAlign.Center
                )
            }

            // The field shows only the value passed in. If onValueChange is null, or the edit is
            // rejected, the text on screen stays unchanged. The trailing icon receives the same
            // value and maxLength.
            OutlinedTextField(
                value = textFieldValue,
                onValueChange = {
                    // Input longer than maxLength is dropped
                    if (it.text.length <= maxLength) {
                        // For example, with maxLength 10 and 10 characters already entered, an
                        // 11th character gives a length of 11, so the callback is skipped. A paste
                        // that would go past the limit is rejected whole rather than cut short.
                        onValueChange?.invoke(it)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
                    .heightIn(min = 40.dp)
                    .wrapContentHeight()
                    .focusRequester(focusRequester),
                readOnly = false,
                placeholder = {
                    inputDialogPlaceholder(placeholder)
                },
                trailingIcon = {
                    inputDialogTrailingIcon(textFieldValue, maxLength)
                },
                isError = false,
                singleLine = maxLine == 1,
                shape = RoundedCornerShape(20.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = textFieldDefaultContainerColor,
                    unfocusedContainerColor = textFieldDefaultContainerColor,
                    focusedIndicatorColor = tabIndicatorDefaultColor,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )

            // This uses the same light grey as the vertical separator between the buttons.
            Divider(thickness = 1.dp, color = Color(0xFFEEEEEE))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight(1f), so they split the width left after the 1dp
                // separator: (345 − 1) / 2 = 172dp each.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // The card never dismisses itself. With a null onCancel, the tap still
                            // registers but nothing else happens.
                            onCancel?.invoke()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
                // The separator takes its height from the 44dp row through fillMaxHeight.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                        .background(Color(0xFFEEEEEE))
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // No text is passed to onConfirm, so the caller reads the confirmed
                            // value from the state it passes back through onValueChange.
                            onConfirm?.invoke()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The confirm label uses the same style as the cancel label, so the two
                    // buttons look alike.
                    Text(
                        text = stringResource(R.string.confirm),
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }

        }
    }
}
