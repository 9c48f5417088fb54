/*
 * A pointer handler whose invoke returns at once, so no gestures are detected.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

object NoOpPointerInputHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() { }
}
