/*
 * Maps each list index to a null content type, reading the item first.
 */
package com.synelor.ducduc.ui.screens.publish

internal class PublishPostItemContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
