package com.synelor.ducduc.ui.screens.community.detail

/**
 * A simple lambda function that takes an index and returns the key of the corresponding item in the list.
 * The key is generated using the provided key function and the item at the given index.
 * This is used to uniquely identify items in lazy lists for efficient recomposition.
 *
 * @param key A function that takes an index and the item at that index, and returns the key for that item.
 * @param items The list of items to be displayed in the lazy list.
 */
class ItemKeyLambda<T>(private val key: (Int, T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException outside items; keys must be unique, since lazy layouts
     * reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
