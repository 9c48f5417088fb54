/*
 * Passes the notify flag to triggerCheckinNotify and shows the streak-reminder failure toast
 * through the shared view model when that returns false.
 */
package com.synelor.ducduc.ui.screens.task

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel

suspend fun TaskViewModel.notifyCheckin(notify: Boolean, shared: SharedViewModel) {
    if (!triggerCheckinNotify(notify)) shared.toast(R.string.streak_reminder_failed)
}
