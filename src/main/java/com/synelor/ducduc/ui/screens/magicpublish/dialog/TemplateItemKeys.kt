/*
 * Adapts an (index, template) key function to the index-only form the grid expects, looking the
 * template up in items.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import com.synelor.ducduc.network.response.TemplateRecommend

/**
 * 模板网格项 key
 */
internal class TemplateItemKeys(
    private val key: (Int, TemplateRecommend) -> Any,
    private val items: List<TemplateRecommend>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
