/*
 * Turns a per-item key function into one looked up by list index.
 */
package com.synelor.ducduc.ui.screens.post.detail

class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
