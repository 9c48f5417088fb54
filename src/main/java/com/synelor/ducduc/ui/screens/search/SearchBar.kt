/*
 * Draws a Compose search header: an optional back button, a rounded single-line text field, an
 * optional search button and an optional thin divider. The text field shows a search icon, a hint
 * while the text is empty, and a clear button while it is not. The caller owns the query as a
 * TextFieldValue and must feed back each value passed to onQueryChange, because the field only
 * shows what query holds. Gaining focus calls onFocus. The search button and the keyboard's search
 * action both call onCancel, and the keyboard action hides the soft keyboard first.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * The focusRequester, when given, is attached to the text field so the caller can move focus into
 * it. Because onCancel defaults to doing nothing, the keyboard's search action then only hides the
 * keyboard and the search button does nothing. hintResId only changes the placeholder text.
 */
@Composable
fun SearchBar(
    query: TextFieldValue,
    onQueryChange: (TextFieldValue) -> Unit,
    onFocus: () -> Unit,
    onCancel: () -> Unit = {},
    focusRequester: FocusRequester? = null,
    showCancel: Boolean = true,
    showBack: Boolean = true,
    showDivider: Boolean = true,
    modifier: Modifier = Modifier,
    @StringRes hintResId: Int = R.string.what_are_you_thinking,
) {
    // Read on every composition even when showBack is false, although only the back button's click
    // handler uses it.
    val navController = LocalNavController.current
    // The current soft keyboard controller can be null, which is why the search action calls hide
    // through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    // The 13dp top padding is chained after the caller's modifier, so the caller's modifiers wrap
    // the padded column.
    Column(modifier.padding(top = 13.dp)) {
        // The fixed 48dp height with 3dp top padding and top alignment places the 36dp inner row
        // from 3dp to 39dp, leaving 9dp empty below it before the divider.
        Row(
            Modifier
                .height(48.dp)
                .padding(top = 3.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // The text field is weighted and takes all leftover width, so SpaceBetween has no free
            // space to share out. The items sit end to end, separated only by the fixed spacers.
            Row(
                modifier = Modifier
                    .height(36.dp)
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 返回
                if (showBack) Image(
                    painter = painterResource(R.drawable.ic_top_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable {
                            // The Boolean that navigateUp returns is ignored, so a tap with
                            // nothing to go up to does nothing visible.
                            navController.navigateUp()
                        },
                    contentDescription = stringResource(R.string.go_back),
                )
                // This spacer is drawn even when showBack is false, so without the back button the
                // field starts at 16 + 12 = 28dp from the left edge.
                Spacer(Modifier.width(12.dp))

                // 输入框
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .weight(1f)
                        .height(36.dp)
                        .then(
                            if (focusRequester != null) Modifier.focusRequester(
                                focusRequester
                            ) else Modifier
                        )
                        .onFocusChanged {
                            // onFocusChanged also reports focus loss, and the isFocused check
                            // keeps onFocus to gains only. An unfocused field reports unfocused,
                            // so onFocus is not called.
                            if (it.isFocused) onFocus()
                        },
                    textStyle = TextStyle(
                        color = Color.Black,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        textAlign = TextAlign.Start,
                        fontFamily = sourceHanRegular,
                        // 去除上下 padding
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        // 居中多行文本，行高为 20sp
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                            mode = LineHeightStyle.Mode.Fixed
                        )
                    ),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Search
                    ),
                    keyboardActions = KeyboardActions(onSearch = {
                        keyboardController?.hide()
                        onCancel()
                    }),
                    singleLine = true,
                    maxLines = 1,
                    cursorBrush = SolidColor(Color(0xFF7CD22C)),
                    decorationBox = { innerTextField ->
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(18.dp))
                                .background(Color(0xFFEEEEEE))
                                .padding(horizontal = 13.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // 图标
                            Icon(
                                painter = painterResource(R.drawable.ic_input_search),
                                modifier = Modifier.size(20.dp),
                                contentDescription = stringResource(R.string.go_back),
                                tint = Color.Black.copy(alpha = 0.9f)
                            )
                            // 文本 + placeholder
                            Box(
                                Modifier.weight(1f)
                            ) {
                                // The hint and the inner text field share one Box. The hint is
                                // placed first, so the cursor and typed text draw over it until
                                // the first character makes query.text non-empty.
                                if (query.text.isEmpty()) {
                                    Text(
                                        text = stringResource(hintResId),
                                        color = Color.Black.copy(alpha = 0.2f),
                                        fontSize = 14.sp,
                                        fontFamily = sourceHanMedium,
                                        lineHeight = 20.sp
                                    )
                                }
                                // The decoration box has to call innerTextField exactly once, or
                                // the editable text and cursor are not shown.
                                innerTextField()
                            }

                            // 清除按钮
                            if (query.text.isNotEmpty()) {
                                // An 18dp tinted circle holding a centred 12dp close icon. It only
                                // appears while there is text to clear.
                                Box(
                                    modifier = Modifier
                                        .size(18.dp)
                                        .clip(CircleShape)
                                        .background(textDefaultColor.copy(alpha = 0.1f))
                                        .noEffectClickable {
                                            // Sends an empty value with the caret at offset 0, so
                                            // the old selection does not point past the end of the
                                            // cleared text. The field only empties if the caller
                                            // stores this value into query.
                                            onQueryChange(
                                                TextFieldValue(
                                                    text = "",
                                                    selection = TextRange(0)
                                                )
                                            )
                                        }
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = "clear",
                                        modifier = Modifier
                                            .size(12.dp)
                                            .align(Alignment.Center),
                                        tint = Color.White
                                    )
                                }
                            }
                        }
                    }
                )

                // 搜索按钮
                if (showCancel) {
                    // The 16dp gap exists only together with the button. With showCancel false,
                    // the field runs right up to the row's 16dp end padding.
                    Spacer(Modifier.width(16.dp))
                    // This calls the same onCancel as the keyboard's search action but does not
                    // hide the keyboard. The 72 by 34dp size is set after the click modifier, and
                    // that size is what the layout measures.
                    Box(
                        modifier = Modifier
                            .noEffectClickable { onCancel() }
                            .clip(RoundedCornerShape(17.dp))
                            .background(Color(0xFFC5FF00))
                            .height(34.dp)
                            .width(72.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label comes from R.string.search, so the button reads as a search
                        // action even though it invokes onCancel.
                        Text(
                            text = stringResource(R.string.search),
                            color = textMainColor,
                            fontSize = 14.sp,
                            fontFamily = sourceHanBold
                        )
                    }
                }
            }
        }
        // The divider is a 0.5dp spacer filled with a faint main text colour. It is drawn under
        // the 48dp row at full width, outside the inner row's 16dp horizontal padding.
        if (showDivider) Spacer(
            Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(textMainColor.copy(alpha = 0.1f))
        )
    }
}
