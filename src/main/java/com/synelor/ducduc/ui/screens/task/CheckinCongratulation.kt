/*
 * Checks in with the current user's id, then queues the congratulation dialog; a null me passes a
 * null id to checkin.
 */
package com.synelor.ducduc.ui.screens.task

import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel

suspend fun SharedViewModel.checkinAndCongratulate(dialogViewModel: DialogViewModel) {
    val userId = me?.userId
    checkin(userId)
    dialogViewModel.pushNext(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG)
}
