/*
 * Adapts an (index, item) key function to the index-only key lambda a lazy grid expects, reading
 * the item from items.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import com.synelor.ducduc.network.response.MaterialLibItem

/**
 * LazyGridItemScope 的索引 key 生成辅助类
 */
private class ItemsIndexedKey(
    private val key: (Int, MaterialLibItem) -> Any,
    private val items: List<MaterialLibItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
