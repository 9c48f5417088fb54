/*
 * Toggles the shared highlighted flag and passes the new value to the optional feature callback.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.runtime.MutableState

internal class ShareSheetPostCircleFeatureAction(
    private val onPostCircleFeature: ((Boolean) -> Unit)?,
    private val postHighlightedStatus: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        postHighlightedStatus.value = !postHighlightedStatus.value
        // When the callback is null, the flag is still flipped.
        onPostCircleFeature?.invoke(postHighlightedStatus.value)
    }
}
