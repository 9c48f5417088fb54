/*
 * Supplies a contentType per grid index; it always returns null, so every cell shares one type.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import com.synelor.ducduc.network.response.MaterialLibItem

/**
 * LazyGridItemScope 的索引 contentType 生成辅助类
 */
private class ItemsIndexedContentType(
    private val items: List<MaterialLibItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
