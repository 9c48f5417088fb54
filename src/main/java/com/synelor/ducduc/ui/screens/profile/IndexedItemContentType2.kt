package com.synelor.ducduc.ui.screens.profile

/**
 * Looks up items[item] for the index, so an out-of-range index throws; the result is always null.
 */
class IndexedItemContentType2(
    private val items: List<Any>,
): (Int)->Any?{
    override fun invoke(item: Int): Any? {
        return items[item]?.let {_-> null }
    }

}
