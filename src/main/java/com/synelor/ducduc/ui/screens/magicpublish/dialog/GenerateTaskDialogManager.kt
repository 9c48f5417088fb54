/*
 * Hosts the three notices shown after a generation request, each composed on every pass and
 * deciding for itself whether to appear. A notice appears only when its visibility flag in
 * DialogViewModel and its task in GenerateTaskViewModel are both set. Closing any notice calls
 * popNext and then clears that task, so it stays hidden until a new task is assigned.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun GenerateTaskDialogManager(
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {

    // The closing lambda is remembered against the three view models, so the same instance is
    // passed down on every recomposition.
    val onGeneratingResult = remember(dialogViewModel, generateTaskViewModel, sharedViewModel) {
        { success: Boolean ->
            dialogViewModel.popNext()
            // Once this is null, GeneratingDialog returns early and draws nothing.
            generateTaskViewModel.generatingTask = null
            if (success) {
                // success is true only from the "don't show again" link, and the preference is
                // saved under the current user's id. If getInstance returns null, nothing is
                // saved.
                StateRepository.getInstance()?.setNoGeneratingTip(sharedViewModel.me?.userId)
            }
        }
    }
    GeneratingDialog(
        onGeneratingResult = onGeneratingResult,
    )

    // Dismissal of the finished-result notice clears generatedTaskResult after advancing the
    // dialog queue.
    val onGeneratedDismiss = remember(dialogViewModel, generateTaskViewModel) {
        {
            dialogViewModel.popNext()
            generateTaskViewModel.generatedTaskResult = null
        }
    }
    GeneratedDialog(onDismiss = onGeneratedDismiss)

    // Dismissal of the group-photo notice clears invitationGeneratingTask after advancing the
    // queue.
    val onInvitationDismiss = remember(dialogViewModel, generateTaskViewModel) {
        {
            dialogViewModel.popNext()
            generateTaskViewModel.invitationGeneratingTask = null
        }
    }
    InvitationGeneratingDialog(
        onDismiss = onInvitationDismiss
    )

}

/**
 * 提交生成后的提示：作品正在生成，完成后会通知。“知道了”只关闭（onGeneratingResult(false)），
 * “不再提示”关闭并记住不再弹出（onGeneratingResult(true)）。
 */
@Composable
private fun GeneratingDialog(
    onGeneratingResult: (Boolean) -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    val task = model.generatingTask
    // Both checks are needed: the flag alone with a null task shows nothing, and so does a task
    // while the flag is off.
    if (!dialogViewModel.generatingTaskDialogVisible || task == null) return
    // A blank prompt falls back to a message built from the template name. The confirm button
    // reports false and the secondary link reports true.
    GenerateTaskTipDialog(
        title = stringResource(R.string.task_start_generating),
        message = task.prompt.ifBlank { "${task.tempalte.name}：生成完成后会通知你" },
        confirmText = stringResource(R.string.got_it),
        onConfirm = { onGeneratingResult(false) },
        secondaryText = "不再提示",
        onSecondary = { onGeneratingResult(true) }
    )
}

/**
 * 合照邀请提交后的提示：合照正在生成，完成后会通知。
 */
@Composable
private fun InvitationGeneratingDialog(
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    val task = model.invitationGeneratingTask
    // Same gate as GeneratingDialog, but it reads the invitation task and its own visibility flag.
    if (!dialogViewModel.invitationGeneratingDialogVisible || task == null) return
    // No secondary action is passed, so this card has a single button.
    GenerateTaskTipDialog(
        title = stringResource(R.string.task_start_generating),
        message = "合照正在生成，完成后会通知你",
        confirmText = stringResource(R.string.ok),
        onConfirm = onDismiss
    )
}

/** 生成提示弹窗的卡片：标题、说明，以及一个或两个按钮 */
@Composable
private fun GenerateTaskTipDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    secondaryText: String? = null,
    onSecondary: (() -> Unit)? = null
) {
    // Back press or a tap outside runs the confirm action. In GeneratingDialog that is the same as
    // "got it", never "don't show again".
    Dialog(onDismissRequest = onConfirm) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = title, color = textMainColor, fontSize = 16.sp, fontFamily = sourceHanMedium)
            // Long messages, such as a long prompt, are cut to three lines with an ellipsis.
            Text(
                text = message,
                color = textMainColor.copy(alpha = 0.6f),
                fontSize = 13.sp,
                fontFamily = sourceHanRegular,
                textAlign = TextAlign.Center,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            // The confirm button is a full-width rounded bar with a click modifier that shows no
            // press feedback.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFC5FF00))
                    .noEffectClickable(onClick = onConfirm),
                contentAlignment = Alignment.Center
            ) {
                Text(text = confirmText, color = textMainColor, fontSize = 14.sp, fontFamily = sourceHanMedium)
            }
            // The secondary link appears only when both its text and its action are given. Passing
            // just one of them hides it.
            if (secondaryText != null && onSecondary != null) {
                Text(
                    text = secondaryText,
                    color = textMainColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    modifier = Modifier.noEffectClickable(onClick = onSecondary)
                )
            }
        }
    }
}
