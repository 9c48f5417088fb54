/*
 * Adapts a key function that takes an index and an item into one that takes only the index.
 */
package com.synelor.ducduc.ui.screens.template

class TemplateItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
