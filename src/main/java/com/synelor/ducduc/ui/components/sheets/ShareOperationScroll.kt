/*
 * Scrolls the operation list to its last item when the sheet is visible.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList

private suspend fun scrollOperationListToEnd(
    visible: Boolean,
    optList: SnapshotStateList<OperationItem>,
    operationListState: LazyListState
) {
    if (visible) {
        // A list of four or fewer items is not scrolled.
        if (optList.size > 4) {
            operationListState.scrollToItem(optList.lastIndex)
        }
    }
}
