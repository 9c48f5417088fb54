/*
 * Declares a callback that plays haptic feedback for one reorder event type.
 */
package com.synelor.ducduc.ui.screens.publish

interface ReorderHapticFeedback {

    fun performHapticFeedback(type: ReorderHapticFeedbackType)
}
