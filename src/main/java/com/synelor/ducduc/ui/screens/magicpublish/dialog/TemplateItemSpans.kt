/*
 * Adapts an (index, template) span function to the index-only form the staggered grid uses.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.synelor.ducduc.network.response.TemplateRecommend

/**
 * 模板网格项跨度
 */
internal class TemplateItemSpans(
    private val span: (Int, TemplateRecommend) -> StaggeredGridItemSpan,
    private val items: List<TemplateRecommend>
) : (Int) -> StaggeredGridItemSpan {
    /**
     * Throws if index is outside items.
     */
    override operator fun invoke(index: Int) = span(index, items[index])
}
