/*
 * Provides the single-field profile dialog and the helpers that save a nickname or description.
 * InputDialog takes a composable from InputDialogContent, invokes it at once inside the Dialog,
 * and then focuses the field. Both save functions can be called off the main thread: the profile
 * update runs in the caller's context, and only the toasts and the dialog pop switch to Main.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 单项资料输入弹窗（昵称、简介）。isVisible 为 false 时不显示；打开时输入框自动获得焦点。
 * @param maxLength 最多字数，超出的输入被丢弃，并显示在占位文字和计数里
 * @param lines 1 为单行输入
 */
@Composable
fun InputDialog(
    title: String,
    maxLength: Int,
    textValue: TextFieldValue,
    isVisible: Boolean,
    lines: Int,
    onValueChange: ((TextFieldValue) -> Unit)?,
    onDismiss: () -> Unit,
    onCancel: (() -> Unit)?,
    onConfirm: (() -> Unit)?,
) {
    // Because this return comes before remember, hiding the dialog drops the FocusRequester, and a
    // fresh one is remembered each time it reopens.
    if (!isVisible) return
    val focusRequester = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        // InputDialogContent returns a composable lambda, and the trailing () calls it within the
        // Dialog's content.
        InputDialogContent(
            focusRequester,
            lines,
            textValue,
            maxLength,
            onValueChange,
            title,
            "最多${maxLength}个字",
            onCancel,
            onConfirm
        )()
        // 在弹窗自己的组合里请求焦点：输入框已挂上 focusRequester
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}

@Composable
fun inputDialogPlaceholder(placeholder: String) {
    Text(text = placeholder, color = textDefaultColor.copy(alpha = 0.4f), fontSize = 14.sp)
}

/** 输入框右侧的字数计数，达到上限时变红 */
@Composable
fun inputDialogTrailingIcon(textFieldValue: TextFieldValue, maxLength: Int) {
    // This counts UTF-16 chars, so with maxLength 20 a 20-char text shows "20/20" in red, and an
    // emoji may count as two.
    val length = textFieldValue.text.length
    Text(
        text = "$length/$maxLength",
        color = if (length >= maxLength) Color.Red else textDefaultColor.copy(alpha = 0.4f),
        fontSize = 12.sp
    )
}

/**
 * 保存昵称：不能为空；成功后关闭弹窗，失败时提示。
 */
suspend fun saveNickname(
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    nicknameText: TextFieldValue
) {
    // Trimming first means an input of only spaces becomes empty and is rejected with a toast
    // instead of being saved.
    val name = nicknameText.text.trim()
    if (name.isEmpty()) {
        withContext(Dispatchers.Main) { sharedViewModel.toast(R.string.enter_your_name) }
        return
    }
    // A null result counts as failure, and the dialog then stays open so the user can retry.
    val updated = sharedViewModel.updateUserProfile(name = name)
    withContext(Dispatchers.Main) {
        if (updated != null) {
            // popNext runs only on success and before the success toast, so a failed save keeps
            // the dialog showing.
            dialogViewModel.popNext()
            sharedViewModel.toast(R.string.modify_text_success)
        } else {
            sharedViewModel.toast(R.string.modify_text_failed)
        }
    }
}

/**
 * 保存简介（可为空）：成功后关闭弹窗，失败时提示。
 */
suspend fun updateDescription(
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    descriptionText: TextFieldValue
) {
    // Unlike the nickname, an all-blank description trims to an empty string and is still sent,
    // which clears it.
    val updated = sharedViewModel.updateUserProfile(description = descriptionText.text.trim())
    withContext(Dispatchers.Main) {
        if (updated != null) {
            dialogViewModel.popNext()
            sharedViewModel.toast(R.string.modify_text_success)
        } else {
            sharedViewModel.toast(R.string.modify_text_failed)
        }
    }
}
