/*
 * Shows a dimmed full-screen layer with a text field docked at the bottom whenever
 * viewModel.showRemixInputArea is true, and sends the typed text through sendRemixDescription into
 * viewModel.publishPost. The composable and the sender share state only through DrawViewModel
 * fields: showRemixInputArea decides visibility, newDescription holds the draft, and isPublishing
 * locks editing and sending. Control runs in order: the flag turns true, focus is requested, each
 * edit is filtered, then a tap on the send button launches the checks and the publish call.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import android.annotation.SuppressLint
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.launch

/**
 * viewModel drives visibility, draft text and the publishing lock, while drawViewModel is only
 * handed on to publishPost; drawViewModel and paintBoardViewModel default to the instances saved
 * in sharedViewModel, and to Hilt ones when those are null.
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun RemixInputArea(
    viewModel: DrawViewModel,
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    mutationViewModel: MutationViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel()
) {
    // scope runs the send action and is passed into publishPost; focusScope is only used for the
    // focus request; both are cancelled when this composable leaves the composition.
    val scope = rememberCoroutineScope()
    val focusScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    
    val density = LocalDensity.current
    val context = LocalContext.current
    // Bottom IME inset converted to dp; it is 0.dp while the keyboard is hidden and is re-read on
    // recomposition as the insets change.
    val imeHeight = with(density) { WindowInsets.ime.getBottom(this).toDp() }
    var isKeyboardVisible by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    // 跟踪键盘高度变化
    LaunchedEffect(imeHeight) {
        isKeyboardVisible = imeHeight > 0.dp
    }

    // 当组件显示时请求焦点并显示键盘
    LaunchedEffect(viewModel.showRemixInputArea) {
        if (viewModel.showRemixInputArea) {
            focusScope.launch {
                focusRequester.requestFocus()
            }
        }
    }
    
    // The whole overlay is in the composition only while the flag is true; setting it false
    // removes it.
    if (viewModel.showRemixInputArea) {
        Box(modifier = Modifier.fillMaxSize()) {
            // 添加全屏遮罩，点击后关闭输入框
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable {
                        // Closing also drops the draft, so reopening starts from an empty field.
                        viewModel.showRemixInputArea = false
                        viewModel.newDescription = null
                    }
            )
            
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)  // 对齐到底部
                    .background(Color(0xFFF0F0F0))
            ) {
                // The caller's modifier is applied to this Column, not to the outer Box;
                // imePadding lifts the content above the keyboard.
                Column(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(vertical = 8.dp)
                        .imePadding()
                        .navigationBarsPadding()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { /* 拦截点击事件 */ },
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A null draft shows as an empty field.
                    TextField(
                        value = viewModel.newDescription ?: "",
                        onValueChange = { newValue ->
                            if (!viewModel.isPublishing && newValue.length <= 400) {
                                // Three or more newlines in a row become two, so "a\n\n\nb" is
                                // stored as "a\n\nb".
                                viewModel.newDescription = newValue.replace(Regex("\n{3,}"), "\n\n")
                            } else {
                                // While publishing, edits are dropped without a toast; the field
                                // is also disabled.
                                if (!viewModel.isPublishing) {
                                    Toast.makeText(context, context.getString(R.string.publish_text_length_limit), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        enabled = !viewModel.isPublishing,
                        placeholder = {
                            Text(
                                text = stringResource(R.string.say_something),
                                color = textDefaultColor.copy(
                                    alpha = if ((viewModel.newDescription ?: "").isBlank()) 0.6f else 1.0f
                                )
                            )
                        },
                        trailingIcon = {
                            Box(
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(Color(0xFF56D36D))
                                    .clickable {
                                        // sendRemixDescription is not a suspend function; the
                                        // launch only runs it on the composition's scope.
                                        scope.launch {
                                            // The same DrawViewModel can arrive twice here, as
                                            // viewModel and as drawViewModel, when the defaults
                                            // resolve to that instance.
                                            sendRemixDescription(sharedViewModel, canvasItemViewModel, context, viewModel, navController, focusManager, scope, drawViewModel, paintBoardViewModel, mutationViewModel)
                                        }
                                    }
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.up_svg),
                                    contentDescription = "send svg",
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .size(24.dp),
                                    tint = Color.White
                                )
                            }
                        },
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.None
                        ),
                        keyboardActions = KeyboardActions(
                            onAny = { }
                        ),
                        maxLines = 10,
                        shape = RoundedCornerShape(20.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }
            }
        }
    }
}

/**
 * 发送 remix 的文案：为空时提示，否则按当前作品发布（发布成功后返回上一页）
 */
@Suppress("UNUSED_PARAMETER")
private fun sendRemixDescription(
    sharedViewModel: SharedViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    context: Context,
    viewModel: DrawViewModel,
    navController: NavController,
    focusManager: FocusManager,
    scope: CoroutineScope,
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    mutationViewModel: MutationViewModel,
) {
    // Ignores taps while a publish is already under way, so repeated taps do not start a second
    // publish.
    if (viewModel.isPublishing) return
    // Null, empty and whitespace-only drafts such as "   " are refused, and the placeholder text
    // is reused as the toast message.
    if (viewModel.newDescription.isNullOrBlank()) {
        Toast.makeText(context, context.getString(R.string.say_something), Toast.LENGTH_SHORT).show()
        return
    }
    // Everything after the two checks is left to publishPost, which receives the nav controller,
    // focus manager, coroutine scope and view models it needs.
    viewModel.publishPost(
        navController,
        sharedViewModel,
        focusManager,
        scope,
        drawViewModel,
        paintBoardViewModel,
        canvasItemViewModel,
        context
    )
}
