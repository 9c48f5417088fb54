/*
 * Adapts a key function that takes an index and an item into a lookup by index alone.
 */
package com.synelor.ducduc.ui.screens.profile

class ItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
