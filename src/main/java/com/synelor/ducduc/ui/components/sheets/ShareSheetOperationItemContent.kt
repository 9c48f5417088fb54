/*
 * Renders one row of the share sheet's operation list and picks its click handler from the item's
 * optType. Plain actions are passed through unchanged. Block and highlight rows get toggle actions
 * that flip the shared MutableState flags before calling their optional callbacks. Unrecognised
 * types get no handler.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

private class ShareSheetOperationItemContent(
    private val items: List<OperationItem>,
    private val itemWidthMin: Dp,
    private val onCopyText: () -> Unit,
    private val onDeleteArtwork: () -> Unit,
    private val onTipOffClick: () -> Unit,
    private val onBlockUser: ((Boolean) -> Unit)?,
    private val onPostCircleUnrelated: () -> Unit,
    private val onPostCircleRemove: () -> Unit,
    private val onPostCircleFeature: ((Boolean) -> Unit)?,
    private val userBlockStatus: MutableState<Boolean>,
    private val postHighlightedStatus: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val item = items[index]
        // The toggle actions are remembered per callback, so recomposition reuses the same
        // instance until onBlockUser or onPostCircleFeature changes; the status states are not
        // remember keys.
        ShareOperationItem(
            itemWidthMin = itemWidthMin,
            index = index,
            item = item,
            onClick = when (item.optType) {
                "copy" -> onCopyText
                "delete" -> onDeleteArtwork
                "report" -> onTipOffClick
                "block" -> remember(onBlockUser) { ShareSheetBlockUserAction(onBlockUser, userBlockStatus) }
                "content_circle_irrelevant" -> onPostCircleUnrelated
                "remove_circle" -> onPostCircleRemove
                "highlighted" -> remember(onPostCircleFeature) { ShareSheetPostCircleFeatureAction(onPostCircleFeature, postHighlightedStatus) }
                else -> null
            }
        )
    }
}
