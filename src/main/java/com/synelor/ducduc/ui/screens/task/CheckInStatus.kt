/*
 * Suspending SharedViewModel extension that delegates straight to getCheckInStatus for the task
 * screen.
 */
package com.synelor.ducduc.ui.screens.task

import com.synelor.ducduc.ui.SharedViewModel

suspend fun SharedViewModel.loadCheckInStatus() {
    getCheckInStatus()
}
