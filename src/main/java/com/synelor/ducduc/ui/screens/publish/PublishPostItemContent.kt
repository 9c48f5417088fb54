/*
 * Builds two grid cells for the post publishing screen: a text-entry cell and an add-image tile.
 * PublishPostItemContent binds a text field to the caller's content state, filters each edit, and
 * writes accepted text both to that state and to PublishPostManager. A clear button and a
 * character counter sit over the field's bottom-right corner. The caller's isPublishing state is
 * read by every control here, and while it is true editing, clearing and the add-image dialog are
 * turned off. PublishPostDecorationBox shows a hint under the empty field, and addImageItem opens
 * the mode selection dialog with the manager's current circle and topic list.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlin.text.Regex
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun LazyStaggeredGridItemScope.PublishPostItemContent(
    context: Context,
    sharedViewModel: SharedViewModel,
    content: MutableState<String>,
    isPublishing: MutableState<Boolean>,
    toastMessage: MutableState<String>
) {
    // Shared between the outer Box's click handler and the text field, so a tap anywhere in the
    // cell, including its padded bottom area, moves focus into the field.
    val focusRequester = remember { FocusRequester() }
    val isFocused = remember { mutableStateOf(false) }
    // Remembered only on context and sharedViewModel, and it reads isPublishing, content and
    // toastMessage through .value at call time, so each call sees the current flag and text. The
    // length check runs on the raw text before blank lines are collapsed, so a 401-character paste
    // is rejected even if cleaning would shorten it. Accepted example: "a\n\n\n\nb" becomes
    // "a\n\nb".
    val onContentChange = remember(context, sharedViewModel) {
        { newText: String ->
            if (!isPublishing.value && newText.length <= 400) {
                // 去除多余的空行，保留正常换行
                val cleanedText = newText.replace(Regex("\n{3,}"), "\n\n")
                // The manager is updated before the local state, so both end up holding the same
                // cleaned text.
                PublishPostManager.updateCurrentPublishPostInfo(cleanedText)
                content.value = cleanedText
            } else if (!isPublishing.value) {
                toastMessage.value =
                    context.getString(R.string.content_max_length, 400)
                sharedViewModel.toast(toastMessage.value)
            }
        }
    }

    // Has a minimum height of 200dp. The field inside keeps 40dp of bottom padding so its text
    // does not run under the counter row drawn at BottomEnd.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .noEffectClickable { focusRequester.requestFocus() }
            .heightIn(min = 200.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 输入框
        BasicTextField(
            value = content.value,
            onValueChange = onContentChange,
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 40.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    isFocused.value = focusState.isFocused
                },
            enabled = !isPublishing.value,
            readOnly = false,
            textStyle = TextStyle(
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
                textAlign = TextAlign.Start,
                lineHeight = 18.sp,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.None,
                    mode = LineHeightStyle.Mode.Fixed
                ),
                platformStyle = PlatformTextStyle(
                    includeFontPadding = false
                )
            ),
            decorationBox = {
                PublishPostDecorationBox(
                    context,
                    content,
                    it
                )
            }
        )
        // 底部计数显示
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(8.dp)
                .background(Color.White.copy(0.8f), RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The clear button appears only when there is text. Its click handler is passed
            // !isPublishing.value as the first argument.
            if (content.value.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(textDefaultColor.copy(.1f))
                        .noEffectClickable(!isPublishing.value, remember {
                            {
                                // Clears the manager first and then the local state, in the same
                                // order as onContentChange. This path skips the length check and
                                // the toast.
                                PublishPostManager.updateCurrentPublishPostInfo("")
                                content.value = ""
                            }
                        })
                ) {
                    // The icon is dimmed to alpha 0.3 while publishing and shown at 0.6 otherwise,
                    // as a sign that clearing is unavailable.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "clear",
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.Center),
                        tint = textDefaultColor.copy(if (isPublishing.value) 0.3f else 0.6f)
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
            }
            // Counts String.length, which is UTF-16 units, against 400, for example "120/400". It
            // turns red only at exactly 400, the largest length onContentChange accepts.
            Text(
                text = "${content.value.length}/400",
                color = if (content.value.length == 400) Color.Red else textDefaultColor.copy(
                    alpha = 0.6f
                ),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * 输入框装饰：内容为空时在输入区左上角显示提示文字，再放入输入框本身。
 */
@Composable
private fun PublishPostDecorationBox(
    context: Context,
    content: MutableState<String>,
    innerTextField: @Composable () -> Unit
) {
    // The hint uses the same font, size and line height as the field and the same TopStart
    // alignment, so it lines up with where typed text begins.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        if (content.value.isEmpty()) {
            Text(
                text = context.getString(R.string.say_something),
                color = textDefaultColor.copy(alpha = 0.4f),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 18.sp
            )
        }
        // Called after the hint so the field is drawn on top of it. BasicTextField requires
        // innerTextField to be invoked once, or no editable text appears.
        innerTextField()
    }
}

/**
 * The tile is sized imageWith by imageHeight, but the 5dp padding comes before clip and
 * background. The visible white card is therefore 10dp smaller in each direction: 100x120 gives a
 * 90x110 card with 8dp rounded corners.
 */
@Composable
internal fun LazyStaggeredGridItemScope.addImageItem(
    imageWith: Dp,
    imageHeight: Dp,
    isPublishing: MutableState<Boolean>
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(imageWith, imageHeight)
            .padding(5.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .noEffectClickable(
                onClick = {
                    // Opening the mode dialog is ignored while a post is being published
                    if (!isPublishing.value) {
                        // The circle and topic list are read from PublishPostManager when the tile
                        // is tapped, not when it is composed, so the dialog gets their values at
                        // that moment.
                        DialogHelper.showPublishModeSelectDialog(
                            1,
                            PublishPostManager.currentPublishCircle,
                            PublishPostManager.getCurrentPublishTopicList()
                        )
                    }
                })
    ) {
        // Fills the card and centres the icon and label. The 10dp horizontal padding keeps the
        // centred label off the card's edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.icon_push_post_add),
                contentDescription = stringResource(R.string.add),
                modifier = Modifier
                    .size(15.dp),
            )
            // The label fills the width and centres its text, so a long translation wraps within
            // the card instead of spilling past it.
            Text(
                text = stringResource(id = R.string.publish_item_add_image),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(),
                color = textMainColor.copy(alpha = 0.5f),
                fontSize = 10.sp,
                fontWeight = FontWeight.W400,
                fontFamily = sourceHanMedium,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp
            )
        }
    }
}
