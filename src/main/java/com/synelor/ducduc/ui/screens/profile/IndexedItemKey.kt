/*
 * Turns an (index, item) key function into an index-only one; out-of-range indexes throw.
 */
package com.synelor.ducduc.ui.screens.profile

class IndexedItemKey(
    private val key: (index: Int, item: Any)->Any,
    private val items: List<Any>,
): (Int)->Any{
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
