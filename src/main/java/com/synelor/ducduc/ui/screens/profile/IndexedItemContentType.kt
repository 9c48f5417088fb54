package com.synelor.ducduc.ui.screens.profile

/**
 * Looks up items[index] for the index, so an out-of-range index throws; the result is always null.
 */
class IndexedItemContentType(
    private val items: List<Any>,
): (Int)->Any?{
    override fun invoke(index: Int): Any? {
        return items[index]?.let {_-> null }
    }

}
