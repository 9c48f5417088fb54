/*
 * Receives upload events and turns them into UI state: a loading flag that is true from onStart
 * until onComplete, and on success the uploaded image routed by type. For "ip" it goes to the
 * character reference; for any other type it goes to the style reference.
 */
package com.synelor.ducduc.ui.components.sheets

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.utils.CosImageUploader

class ReferenceImageUploadCallback(
    private val loadingState: MutableState<Boolean>,
    private val drawViewModel: DrawViewModel,
    private val typeState: MutableState<String>,
    private val ipImageUrlState: MutableState<String>,
    private val styleImageUrlState: MutableState<String>
) : CosImageUploader.UploadCallback {
    override fun onStart() {
        loadingState.value = true
    }

    /**
     * Stores the remote path in generationState and the local URI as a string in the URL state for
     * the same type. That URL state is also what the button label checks to choose its change
     * text.
     */
    override fun onSuccess(remotePath: String, localUri: Uri) {
        if (typeState.value == "ip") {
            drawViewModel.generationState.characterRef = remotePath
            ipImageUrlState.value = localUri.toString()
        } else {
            drawViewModel.generationState.styleRef = remotePath
            styleImageUrlState.value = localUri.toString()
        }
    }

    override fun onFail(message: String) {
    }

    override fun onComplete() {
        loadingState.value = false
    }
}
