/*
 * Handles a failed publish or draft save: it clears the publishing flag, picks a failure message
 * by draft mode, stores it in shared toast state and shows it.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import androidx.compose.runtime.MutableState
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel

internal class PublishPostFailureHandler(
    private val isDraft: Boolean,
    private val context: Context,
    private val sharedViewModel: SharedViewModel,
    private val isPublishing: MutableState<Boolean>,
    private val toastMessage: MutableState<String>,
) {
    operator fun invoke() {
        isPublishing.value = false
        toastMessage.value =
            context.getString(if (isDraft) R.string.save_draft_failed else R.string.publish_failure)
        // Reads back the stored value, so the toast and toastMessage always match.
        sharedViewModel.toast(toastMessage.value)
    }
}
