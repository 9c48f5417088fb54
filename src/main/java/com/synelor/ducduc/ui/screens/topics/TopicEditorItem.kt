/*
 * Renders the topic description editor as one lazy-list item: a rounded gray box holding a
 * multiline text field, with a clear button and a character counter overlaid at its bottom end.
 * All state lives in MutableState handles passed in by the caller. Edits come in through
 * onValueChange and are written back to topicDesc, focus changes go to isFocused, and rejected
 * over-length input fills toastMessage and is sent to sharedViewModel.toast. The field and the
 * overlay row are active only when nothing is being published and the screen is in create or edit
 * mode.
 */
package com.synelor.ducduc.ui.screens.topics

import android.annotation.SuppressLint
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor

@SuppressLint("ComposableNaming")
internal class TopicEditorItem(
    private val focusRequesterDesc: FocusRequester,
    private  val isPublishing: Boolean,
    private  val isCreateTopic: Boolean,
    private  val isEditTopic: Boolean,
    private val contentMaxLength: Int,
    private  val context: Context,
    private  val sharedViewModel: SharedViewModel,
    private  val topicDesc: MutableState<String>,
    private val isFocused: MutableState<Boolean>,
    private val toastMessage: MutableState<String>
) {
    /**
     * This is a member extension on LazyItemScope, so it can be called only where both this
     * instance and a LazyItemScope receiver are in scope. The body never uses the scope itself.
     */
    @SuppressLint("ComposableNaming")
    @Composable
    operator fun LazyItemScope.invoke(){
        Box(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 8.dp,
                    end = 16.dp
                )
        ) {
            // The height is bounded between 100 and 150 dp. The text field inside fills this box,
            // so its size follows these bounds.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min = 100.dp,
                        max = 150.dp
                    )
                    .clip(
                        RoundedCornerShape(8.dp)
                    )
                    .background(
                        BGGrayColor
                    )
            ) {
                // If neither create nor edit mode is set, the description is shown read-only. The
                // same rule is also applied while publishing.
                val isEnabled = isPublishing.not() && (isCreateTopic || isEditTopic)
                BasicTextField(
                    value = topicDesc.value,
                    onValueChange = {
                        if (isPublishing) {
                            // Input is ignored while publishing
                        } else if (it.length > contentMaxLength) {
                            // Over-length input is dropped whole, not truncated, and topicDesc
                            // keeps its previous value. For example, with a maximum of 200, a
                            // paste that makes 205 characters is discarded. The formatted message
                            // is stored in toastMessage before being shown.
                            toastMessage.value = context.getString(R.string.content_max_length,contentMaxLength)
                            sharedViewModel.toast(toastMessage.value)
                        } else {
                            // 將連續三個以上的 \n 替換為兩個 \n
                            val newText = "\n{3,}".toRegex().replace(it, "\n\n")
                            // Runs of three or more newlines become exactly two, so at most one
                            // blank line can separate paragraphs. For example, "a\n\n\n\nb" (6
                            // characters) is stored as "a\n\nb" (4 characters).
                            topicDesc.value = newText
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            start = 10.dp,
                            top = 10.dp,
                            end = 10.dp,
                            bottom = 40.dp
                        )
                        .focusRequester(
                            focusRequesterDesc
                        )
                        .onFocusChanged {
                            // This mirrors the field's focus into shared state so the caller can
                            // react to it, while focusRequesterDesc lets the caller move focus
                            // here.
                            isFocused.value = it.isFocused
                        },
                    enabled = isEnabled,
                    textStyle = TextStyle(
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanRegular,
                        textAlign = TextAlign.Start,
                        lineHeight = 18.sp,
                        platformStyle = PlatformTextStyle(
                            includeFontPadding = false
                        ),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                            mode = LineHeightStyle.Mode.Fixed
                        )
                    ),
                    decorationBox = TopicEditorDecorationBox(context, topicDesc)
                )
                // This repeats the isEnabled condition, so the clear button and counter appear
                // only while the field is editable. The field's 40 dp bottom padding keeps its
                // text clear of this overlay.
                if (isPublishing.not() && (isCreateTopic || isEditTopic)) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(all = 8.dp)
                            .padding(
                                horizontal = 8.dp,
                                vertical = 4.dp
                            ),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The clear button is shown only when there is text to remove.
                        if (topicDesc.value.isNotEmpty()) {
                            // Tapping sets topicDesc to an empty string directly, without going
                            // through onValueChange, so no length check or newline rule applies to
                            // it.
                            Box(
                                modifier = Modifier
                                    .size(18.dp)
                                    .clip(CircleShape)
                                    .background(
                                        textDefaultColor.copy(
                                            alpha = 0.1f
                                        )
                                    )
                                    .noEffectClickable(
                                        enabled = !isPublishing
                                    ) {
                                        // 清空內容
                                        topicDesc.value = ""
                                    }
                            ) {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "clear",
                                    modifier = Modifier
                                        .size(12.dp)
                                        .align(Alignment.Center),
                                    tint = textDefaultColor
                                        .copy(
                                            alpha = if (isPublishing) 0.3f else 0.6f
                                        )
                                )
                            }
                            // The gap exists only together with the clear button, so the counter
                            // sits flush when the button is hidden.
                            Spacer(Modifier.width(4.dp))
                        }

                        // This shows the current length against the limit, for example "120/200".
                        // The length is measured after newline collapsing, since that is what
                        // topicDesc stores.
                        Text(
                            text = "${topicDesc.value.length}/$contentMaxLength",
                            color = if (topicDesc.value.length == contentMaxLength) {
                                // Red marks the limit exactly reached, such as 200/200, while
                                // 199/200 stays in the default color. onValueChange never stores
                                // more than contentMaxLength characters itself.
                                Color.Red
                            } else textDefaultColor.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                        )
                    }
                }
            }

        }
    }
}
