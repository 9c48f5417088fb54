/*
 * Adapts a span function of scope, index and item to the (scope, index) form a lazy grid calls.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.synelor.ducduc.network.response.MaterialLibItem

/**
 * LazyGridItemScope 的索引 span 生成辅助类
 */
private class ItemsIndexedSpan(
    private val span: LazyGridItemSpanScope.(Int, MaterialLibItem) -> GridItemSpan,
    private val items: List<MaterialLibItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The item is read at call time, so an index outside items throws.
        return span.invoke(scope, index, items[index])
    }
}
