package com.synelor.ducduc.ui.screens.community.detail

/**
 * A simple lambda function that takes an index and returns the content type of the corresponding item in the list.
 * In this implementation, it always returns null, indicating that no specific content type is being used.
 *
 * @param items The list of items to be displayed in the lazy list.
 */
class ItemContentTypeLambda<T>(private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This lookup throws IndexOutOfBoundsException outside items, as ItemKeyLambda does; its
        // value is discarded.
        items[index]
        // Return null to indicate no specific content type for the item at the given index.
        return null
    }
}
