package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.track.ReportDailyCheckIn
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs the check-in request off the main thread.
private fun launchCheckIn(scope: CoroutineScope, taskViewModel: TaskViewModel, shared: SharedViewModel, isDailyOnly: Boolean) {
    scope.launch(Dispatchers.IO) { checkInTask(taskViewModel, isDailyOnly, shared) }
}

private fun readCheckInElapsed(startTimeState: MutableLongState): Long {
    // Returns the stored start timestamp in milliseconds, not a duration; the caller subtracts it
    // from the current time.
    return startTimeState.longValue
}

// Reports how long the daily check-in dialog was shown, in seconds, then continues the check-in flow.
private fun reportCheckIn(isCancelled: Ref.BooleanRef, dialogVM: DialogViewModel, sharedVM: SharedViewModel, scope: CoroutineScope, startTimeState: MutableLongState) {
    // A cancelled dialog sends no report and skips the follow-up step.
    if (!isCancelled.element) {
        // Float division keeps fractions of a second: a start of 10_000 ms read at 12_500 ms
        // reports 2.5.
        val elapsedTime = (System.currentTimeMillis() - readCheckInElapsed(startTimeState)) / 1000f
        ReportDailyCheckIn(dialogVM.dailyCheckDialogContent?.index, elapsedTime, sharedVM.me)
        scope.launch { checkInFollowUp(sharedVM, dialogVM) }
    }
}

@Composable
private fun TaskDivider() {
    // Padding comes before background, so the faint 1 dp line starts 50 dp in.
    Box(
        modifier = Modifier
            .padding(start = 50.dp)
            .padding(vertical = 7.dp)
            .background(Color(0xFFD9D9D9).copy(alpha = 0.2f))
            .fillMaxWidth()
            .height(1.dp)
    )
}
