/*
 * DisposableEffectResult that clears the shared view model's comment payload when its owning
 * effect is disposed.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.DisposableEffectResult

import com.synelor.ducduc.ui.SharedViewModel

private class CommentPayloadDisposable(
    private val sharedViewModel: SharedViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        sharedViewModel.commentPayload = null
    }
}
