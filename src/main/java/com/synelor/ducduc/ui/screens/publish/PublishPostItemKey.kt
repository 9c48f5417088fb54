/*
 * Turns an (index, item) key lambda into an index-only function by looking up items[index].
 */
package com.synelor.ducduc.ui.screens.publish

internal class PublishPostItemKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
