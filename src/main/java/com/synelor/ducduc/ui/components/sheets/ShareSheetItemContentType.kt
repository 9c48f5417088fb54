package com.synelor.ducduc.ui.components.sheets

private class ShareSheetItemContentType(
    private val items: List<OperationItem>
) : (Int) -> Any? {
    // Items carry no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here instead of quietly returning null.
        items[index]
        return null
    }
}
