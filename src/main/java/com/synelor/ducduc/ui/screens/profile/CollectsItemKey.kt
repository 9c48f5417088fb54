/*
 * Turns an (index, item) key lambda into an index-only lookup over items.
 */
package com.synelor.ducduc.ui.screens.profile

class CollectsItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
