/*
 * Requests focus for the given requester, ignoring any exception it throws, and then shows the
 * software keyboard when a controller is present.
 */
package com.synelor.ducduc.ui.screens.post.input.bar

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

internal fun focusAndShowKeyboard(focusRequester: FocusRequester, keyboardController: SoftwareKeyboardController?) {
    try {
        focusRequester.requestFocus()
    } catch (exception: Exception) {
        // a failed focus request is ignored
    }
    keyboardController?.show()
}
