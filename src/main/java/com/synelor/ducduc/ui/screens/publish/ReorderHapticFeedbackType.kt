/*
 * Names the three reorder phases passed to ReorderHapticFeedback: start, move and end.
 */
package com.synelor.ducduc.ui.screens.publish

enum class ReorderHapticFeedbackType {
    START,
    MOVE,
    END
}
