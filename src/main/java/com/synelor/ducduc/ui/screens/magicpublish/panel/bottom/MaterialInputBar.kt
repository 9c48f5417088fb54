/*
 * Shows a dimmed full-screen overlay with a text field and a send button pinned above the
 * keyboard, driven by fields on SharedViewModel. Visibility, the text and the target component
 * name live on the model. The composable mirrors the text into a local TextFieldValue so the
 * cursor position survives recomposition, and writes each edit back to the model. Tapping the
 * scrim or the send button runs the same close routine, which reports non-empty text for a set
 * component through onSend and then clears the model state.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.bottom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import kotlinx.coroutines.launch

@Composable
fun MaterialInputBar(
    placeholder: String = "",
    model: SharedViewModel = hiltViewModel(),
    onSend: ((materialName: String, text: String) -> Unit)? = null
) {
    // Returning before any remember call means the local text state and the focus requester are
    // dropped whenever the bar is hidden, and recreated when it is shown again.
    if (!model.materialInputBarVisible) return

    val focus = remember { FocusRequester() }
    val density = LocalDensity.current
    val imeHeight = with(density) { WindowInsets.ime.getBottom(density).toDp() }
    val coroutineScope = rememberCoroutineScope()
    val interactionSource = remember {
        MutableInteractionSource()
    }

    // Sync from model to internal state
    var textValue by remember { mutableStateOf(TextFieldValue("")) }
    // Keyed on the model text, so it reruns when that value changes from outside. The inequality
    // check skips the echo of this field's own edits: typing "x" at caret 1 of "ab" stores "axb"
    // in the model, the local text already matches, and the caret stays at 2 instead of jumping to
    // the end.
    LaunchedEffect(model.materialInputBarTextValue) {
        val incoming = model.materialInputBarTextValue ?: ""
        if (textValue.text != incoming) {
            textValue = TextFieldValue(text = incoming, selection = TextRange(incoming.length))
        }
    }

    // Reload textValue and focus the field when a component is set
    LaunchedEffect(model.materialInputBarComponentName) {
        // Unlike the sync effect above, this overwrites unconditionally and puts the caret at the
        // end; for example, incoming "hello" gives selection 5.
        if (model.materialInputBarComponentName != null) {
            val incoming = model.materialInputBarTextValue ?: ""
            textValue = TextFieldValue(text = incoming, selection = TextRange(incoming.length))
            // The focus request runs in the composition's scope, not inline, so its job is not
            // tied to this effect's lifetime.
            coroutineScope.launch {
                focus.requestFocus()
            }
        }
    }

    // Reads the model text rather than textValue; after any edit both hold the same
    // newline-stripped string. onSend fires only when the text is non-empty and a component name
    // is set, and it is skipped if no callback was passed. The model is cleared after sending,
    // because clearing first would empty the text before it is reported.
    val hideInputBar: () -> Unit = {
        val text = model.materialInputBarTextValue
        if (!text.isNullOrEmpty()) {
            val id = model.materialInputBarComponentName

            if (id != null) {
                onSend?.invoke(id, text)
            }
        }
        DialogHelper.hideMaterialInputBar()
        model.materialInputBarVisible = false
        model.materialInputBarTextValue = ""
    }

    // Children draw in order, so the scrim is laid first and the input bar sits above it and
    // receives taps first.
    Box(Modifier.fillMaxSize()) {
        // Background: click to dismiss
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable { hideInputBar() }
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(Color(0xFF282828))
        ) {
            // Horizontal and vertical padding are applied before the inset paddings, so the
            // content keeps its 12dp margin above the keyboard or the navigation bar, whichever
            // insets apply.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 3.dp)
                    .padding(vertical = 12.dp)
                    .imePadding()
                    .navigationBarsPadding()
                    .clickable(interactionSource = interactionSource, indication = null) {}, // block dismiss
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onValueChange strips every newline, so Enter or a paste cannot create line
                // breaks; pasting "a\nb" stores "ab". maxLines = 5 therefore limits only
                // soft-wrapped lines.
                BasicTextField(
                    value = textValue,
                    onValueChange = {
                        val newValue = it.text.replace("\n", "")
                        textValue = it.copy(text = newValue)
                        model.materialInputBarTextValue = newValue
                    },
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentHeight()
                        .focusRequester(focus),
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        textAlign = TextAlign.Start,
                        lineHeight = 21.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                            mode = LineHeightStyle.Mode.Fixed,
                        )
                    ),
                    maxLines = 5,
                    cursorBrush = SolidColor(Color.White),
                    decorationBox = { innerTextField ->
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color.Black.copy(alpha = 0.4f))
                                .padding(horizontal = 8.dp, vertical = 9.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // The placeholder shows for blank text, including text that is only
                            // spaces. It sits in the same box as the inner field and is drawn
                            // beneath it.
                            if (textValue.text.isBlank()) {
                                Text(
                                    text = placeholder,
                                    color = Color.White.copy(alpha = 0.6f),
                                    fontSize = 12.sp,
                                    fontFamily = sourceHanMedium,
                                )
                            }
                            innerTextField()
                        }
                    }
                )

                // The clickable area and the green circle both span 48dp; requiredSize then limits
                // the content box to 30dp, and the 26dp icon is centred inside it. Tapping with
                // empty text just closes the bar, since onSend is skipped.
                Box(
                    modifier = Modifier
                        .clickable { hideInputBar() }
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF3CD157))
                        .requiredSize(30.dp)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.up_svg),
                        contentDescription = "send svg",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(26.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
