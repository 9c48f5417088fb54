/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.synelor.ducduc.ui.screens.post.detail

class ItemContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
