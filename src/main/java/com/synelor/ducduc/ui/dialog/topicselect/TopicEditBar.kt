/*
 * Draws a single-line, rounded text field for entering a topic, with a hashtag icon, an optional
 * hint and an inline confirm button. The caller owns the text: TopicEditBar shows the given query
 * and sends each edit to onQueryChange. It calls onFocus whenever the field gains focus. It calls
 * onDone from the keyboard's Done action, which also hides the soft keyboard, and from the confirm
 * button, which does not. An optional FocusRequester lets the caller move focus into the field
 * from code.
 */
package com.synelor.ducduc.ui.dialog.topicselect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * A hintResId of -1 means no hint is shown. A null focusRequester means the field cannot be
 * focused from code and only gains focus when touched.
 */
@Composable
fun TopicEditBar(
    query: TextFieldValue,
    onQueryChange: (TextFieldValue) -> Unit,
    onFocus: () -> Unit,
    onDone: () -> Unit,
    focusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier,
    hintResId: Int = -1
) {
    // This can be null when no software keyboard controller is available, so the Done action calls
    // hide with a safe call and skips it in that case.
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = modifier.padding(top = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The outer row is 40dp tall and aligned to the top, so the 36dp inner row sits at the top
        // with 4dp of empty space below it.
        Row(
            modifier = Modifier
                .height(40.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // SpaceBetween has little effect here, because the text field takes weight 1f and
            // fills the width left inside the 16dp side padding.
            Row(
                modifier = Modifier
                    .height(36.dp)
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The field is controlled. It shows query and passes every change to
                // onQueryChange, so if the caller does not store the new value and pass it back,
                // typed text does not appear.
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .weight(1f)
                        .height(36.dp)
                        .then(
                            if (focusRequester != null) {
                                // The requester is attached only when one is given. Without it,
                                // calling requestFocus from outside has nothing to target.
                                Modifier.focusRequester(focusRequester)
                            } else {
                                // The empty Modifier leaves the chain unchanged, so the focus
                                // listener below still applies.
                                Modifier
                            }
                        )
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) {
                                // onFocusChanged also fires when focus is lost, so only a gain of
                                // focus is reported. onFocus runs again each time the field
                                // regains focus.
                                onFocus()
                            }
                        },
                    textStyle = TextStyle(
                        fontSize = 14.sp,
                        color = Color.Black,
                        fontFamily = sourceHanRegular,
                        textAlign = TextAlign.Start,
                        lineHeight = 20.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                            mode = LineHeightStyle.Mode.Fixed
                        ),
                    ),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            onDone()
                            keyboardController?.hide()
                        }
                    ),
                    singleLine = true,
                    maxLines = 1,
                    cursorBrush = SolidColor(Color(0xFF7CD22C)),
                    decorationBox = { innerTextField ->
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(18.dp))
                                .background(Color(0xFFEEEEEE))
                                .padding(
                                    start = 13.dp,
                                    end = 5.dp
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // The icon is decorative and has a null contentDescription. The
                            // decoration row's spacedBy(6dp) puts a 6dp gap between the icon, the
                            // text box and the button.
                            Icon(
                                painter = painterResource(R.drawable.ic_hashtag_normal_gray),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = Color.Black.copy(alpha = 0.5f)
                            )

                            // With weight 1f this box takes all the width between the icon and the
                            // button. The hint and the editable text share its top-start corner,
                            // so the hint appears where typing begins.
                            Box(
                                contentAlignment = Alignment.TopStart,
                                modifier = Modifier.weight(1f),
                            ) {
                                // Hint is shown only while the query is empty and a hint resource is given
                                if (query.text.isEmpty() && hintResId != -1) {
                                    // The hint is drawn before innerTextField, so the editable
                                    // text and cursor draw on top of it. It uses the field's 14sp
                                    // size and 20sp line height, but the medium font weight.
                                    Text(
                                        text = stringResource(hintResId),
                                        color = Color.Black.copy(alpha = 0.5f),
                                        fontSize = 14.sp,
                                        fontFamily = sourceHanMedium,
                                        lineHeight = 20.sp
                                    )
                                }
                                // innerTextField is what actually draws the editable text and
                                // receives input. BasicTextField expects the decoration box to
                                // call it exactly once.
                                innerTextField()
                            }


                            // The button only calls onDone. Unlike the keyboard's Done action, it
                            // leaves the soft keyboard open. The fixed 80x28dp size with zero
                            // content padding keeps the label centred inside the white pill.
                            TextButton(
                                onClick = {
                                    onDone()
                                },
                                modifier = Modifier
                                    .height(28.dp)
                                    .width(80.dp),
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = Color.White,
                                    contentColor = textMainColor
                                ),
                                contentPadding = PaddingValues(0.dp)
                            ) {
                                // The label is 12sp, smaller than the 14sp field text, so it fits
                                // within the 28dp button height.
                                Text(
                                    text = "确认",
                                    fontSize = 12.sp,
                                    fontFamily = sourceHanMedium,
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}
