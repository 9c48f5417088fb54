/*
 * Keys each list item by passing its index and item to the key function.
 */
package com.synelor.ducduc.ui.components.sheets

private class ShareSheetItemKey(
    private val key: (Int, OperationItem) -> Any,
    private val items: List<OperationItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
