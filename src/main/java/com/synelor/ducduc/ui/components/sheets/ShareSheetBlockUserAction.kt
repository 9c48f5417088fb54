/*
 * Toggles the shared block flag and reports the new value to the optional callback.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.runtime.MutableState

internal class ShareSheetBlockUserAction(
    private val onBlockUser: ((Boolean) -> Unit)?,
    private val userBlockStatus: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is flipped first, so the callback receives the new state.
        userBlockStatus.value = !userBlockStatus.value
        onBlockUser?.invoke(userBlockStatus.value)
    }
}
