/*
 * Save actions for the complete-profile dialog. The nickname and description savers hand the text
 * field's current value to the shared savers from the edit screen. submitProfile sends nickname,
 * description and an optional invite code in one profile update, then lets the sheet close and
 * moves the dialog queue on. isSaving is reset on every way out of submitProfile.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.profile.edit.updateDescription
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import com.synelor.ducduc.ui.screens.profile.edit.saveNickname as saveNicknameText

/** 完善资料弹窗里的昵称保存 */
internal suspend fun saveNickname(
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    nicknameText: MutableState<TextFieldValue>
) = saveNicknameText(sharedViewModel, dialogViewModel, nicknameText.value)

/** 完善资料弹窗里的简介保存 */
internal suspend fun saveDescription(
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    descriptionText: MutableState<TextFieldValue>
) = updateDescription(sharedViewModel, dialogViewModel, descriptionText.value)

/**
 * 保存整份资料：昵称、简介与（填写了的）邀请码一起提交；成功后允许收起底部弹窗并关闭它。
 * 结束时清除保存中标记。
 */
internal suspend fun submitProfile(
    sharedViewModel: SharedViewModel,
    nicknameText: MutableState<TextFieldValue>,
    descriptionText: MutableState<TextFieldValue>,
    inviteCodeText: MutableState<String>,
    isSaving: MutableState<Boolean>,
    dialogViewModel: DialogViewModel,
    tutorialViewModel: TutorialViewModel,
    confirmSheet: MutableState<Boolean>
) {
    // The finally block also runs on each early return below and on a thrown exception, so
    // isSaving is reset on all of these paths.
    try {
        val inviteCode = inviteCodeText.value.trim()
        // The invite code is trimmed and checked before the name. An empty code reaches
        // updateUserProfile as null only if isInputValid accepts it.
        if (!isInputValid(inviteCode)) {
            sharedViewModel.toast(R.string.invalid_invitation_code)
            return
        }
        val name = nicknameText.value.text.trim()
        // A name made only of spaces trims to empty. It is rejected with a toast and nothing is
        // sent.
        if (name.isEmpty()) {
            sharedViewModel.toast(R.string.enter_your_name)
            return
        }
        val updated = sharedViewModel.updateUserProfile(
            name = name,
            description = descriptionText.value.text.trim(),
            inviteCode = inviteCode.ifEmpty { null }
        )
        // A null result counts as failure, and the sheet stays as it was.
        if (updated == null) {
            sharedViewModel.toast(R.string.operation_failed)
            return
        }
        // This is reached only after a successful update. It allows the bottom sheet to be
        // dismissed and then calls dialogViewModel.popNext.
        confirmSheet.value = true
        dialogViewModel.popNext()
    } finally {
        isSaving.value = false
    }
}
