/*
 * Shows a full-screen overlay for editing the selected canvas text item. It has a dimmed backdrop,
 * a preview box placed at the given size and offset, and a bottom bar with a text field and a
 * confirm button. Each keystroke is copied into `model.selectedItem`. The preview reads
 * `model.selectedItem` again on every recomposition, so it redraws the text as it is typed.
 * Tapping the backdrop cancels, and the green button confirms. In both cases the caller's callback
 * decides what happens next.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.launch

@Composable
fun TextInputArea(
    model: CanvasItemViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 0.dp,
    height: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
) {
    // The return comes before any `remember` call. When the area is hidden the remembered state
    // below leaves composition, so each time it is shown again the text field is seeded afresh
    // from the current item.
    if (!model.showInputArea) return

    val initialText by remember {
        mutableStateOf((model.selectedItem as? CanvasItem.TextItem)?.text ?: "")
    }
    val scope = rememberCoroutineScope()
    val selectedItem = model.selectedItem as? CanvasItem.TextItem
    val density = LocalDensity.current
    val context = LocalContext.current
    // The keyboard inset is read in pixels and converted to dp. Because it is read during
    // composition, the composable recomposes as the keyboard slides in or out.
    val imeBottom = WindowInsets.ime.getBottom(density)
    val imePadding = with(density) { imeBottom.toDp() }
    var isKeyboardVisible by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    var textFieldValue by remember { mutableStateOf(TextFieldValue(selectedItem?.text ?: "")) }

    LaunchedEffect(imePadding) {
        isKeyboardVisible = imePadding > 0.dp
    }
    // Keyed on `showInputArea`, which is always true past the early return. So this effect runs
    // once per appearance and requests focus on the text field, which brings up the keyboard.
    LaunchedEffect(model.showInputArea) {
        if (model.showInputArea) {
            scope.launch {
                focusRequester.requestFocus()
            }
        }
    }
    // Keeps the field in sync when the item's text changes, whether from outside or from the
    // field's own writes. The selection is kept unless its end runs past the new text. For
    // example, a cursor at 10 with new text "Hello" (length 5) is clamped to a cursor at 5.
    LaunchedEffect(selectedItem?.text) {
        val currentText = (model.selectedItem as? CanvasItem.TextItem)?.text
        if (currentText != null) {
            val currentSelection = textFieldValue.selection
            textFieldValue = textFieldValue.copy(
                text = currentText,
                selection = if (currentSelection.end > currentText.length) {
                    TextRange(currentText.length)
                } else {
                    currentSelection
                }
            )
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable {
                    // A text item flagged `isDefault` is removed from the canvas on cancel, and
                    // the selection is cleared. When `currentItem` is non-null, `selectedItem` is
                    // also non-null, which the `!!` relies on.
                    val currentItem = model.selectedItem as? CanvasItem.TextItem
                    if (currentItem?.isDefault == true) {
                        model.removeItem(model.selectedItem!!)
                        model.selectedItem = null
                    }
                    // `onCancel` runs whether or not an item was removed.
                    onCancel()
                }
        )
        Box(
            modifier = Modifier
                .size(
                    width = width,
                    height = height
                )
                .offset(
                    x = offsetX,
                    y = offsetY
                ),
            contentAlignment = Alignment.Center
        ) {
            // These values are read from `model.selectedItem` rather than the `selectedItem`
            // captured above, so the preview shows the latest copy written by `onValueChange`. If
            // the selection is not a text item, the text is empty and the style values are null.
            val text = (model.selectedItem as? CanvasItem.TextItem)?.text.orEmpty()
            val textColor = (model.selectedItem as? CanvasItem.TextItem)?.color
            val strokeColor = (model.selectedItem as? CanvasItem.TextItem)?.strokeColor
            val alignment = (model.selectedItem as? CanvasItem.TextItem)?.alignment
            val fontFamily = (model.selectedItem as? CanvasItem.TextItem)?.fontFamily

            // The dashed border is drawn before the 12dp padding, so it traces the outer edge
            // while the text sits inset inside it.
            Box(
                modifier = Modifier
                    .drawWithCache {
                        // Inside `drawWithCache` the stroke width and dash effect are built once
                        // and reused until the box size changes. The dash pattern is 10px drawn,
                        // then 10px gap, starting at phase 0.
                        val strokeWidthPx = 1.5.dp.toPx()
                        val borderDashPattern = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                        onDrawBehind {
                            drawRect(
                                color = Color.White,
                                style = Stroke(
                                    width = strokeWidthPx,
                                    pathEffect = borderDashPattern
                                )
                            )
                        }
                    }
                    .padding(12.dp)
            ) {
                StrokeText(
                    text = text,
                    strokeColor = strokeColor,
                    color = textColor,
                    fontFamily = fontFamily,
                    textAlign = alignment,
                    width = width
                )
            }
        }
        // Bottom panel with rounded top corners. Its vertical padding equals the navigation bar
        // height on both top and bottom.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(Color(0xFFF0F0F0))
                .padding(vertical = LocalNavigationBarHeight.current)
        ) {
            // The caller's `modifier` is applied to this row, not to the outer box. `imePadding`
            // lifts the row above the keyboard while it is open.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .imePadding()
                    // Swallows taps so they don't reach the dismissing overlay behind
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { }
                ,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The local `TextFieldValue` keeps the cursor and selection, and only the plain
                // text is copied into the selected item. `ImeAction.None` with `singleLine` false
                // lets Enter insert line breaks. The field grows to at most 4 visible lines.
                TextField(
                    value = textFieldValue,
                    onValueChange = { newTextFieldValue ->
                        textFieldValue = newTextFieldValue
                        model.selectedItem = (model.selectedItem as? CanvasItem.TextItem)?.copy(
                            text = newTextFieldValue.text
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester)
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) {
                                // On gaining focus the cursor jumps to the end of the text. For
                                // example, with "Hello" the selection becomes `TextRange(5)`, so
                                // typing appends. A new `TextFieldValue` is built from the text
                                // alone, so any existing selection is replaced.
                                val fullText = textFieldValue.text
                                textFieldValue = TextFieldValue(
                                    text = fullText,
                                    selection = TextRange(fullText.length)
                                )
                            }
                        }
                    ,
                    placeholder = { Text(text = "Enter text") },
                    singleLine = false,
                    maxLines = 4,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.None),
                    keyboardActions = KeyboardActions {  },
                    shape = RoundedCornerShape(20.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF56D36D))
                        .clickable {
                            // Confirm only notifies the caller. The edited text is already in
                            // `model.selectedItem` from typing, so nothing is committed here.
                            onConfirm()
                        }
                ) {
                    Icon(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(20.dp),
                        painter = painterResource(R.drawable.correct_svg),
                        contentDescription = stringResource(R.string.confirm),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
