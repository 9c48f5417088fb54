/*
 * Loads invite info first, then reports entering the task page with the current me value.
 */
package com.synelor.ducduc.ui.screens.task

import com.synelor.ducduc.track.ReportEnterTaskPage
import com.synelor.ducduc.ui.SharedViewModel

suspend fun SharedViewModel.loadInviteInfoAndReport() {
    loadInviteInfo()
    ReportEnterTaskPage(me)
}
