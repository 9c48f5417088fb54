/*
 * Adapts a span function of index and item into a span lookup by index alone, reading each item
 * from the list it holds.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.synelor.ducduc.network.response.TemplateRecommend

private class SpanLambda(
        private val span: (Int, Any) -> StaggeredGridItemSpan,
        private val items: List<TemplateRecommend>
    ) : (Int) -> StaggeredGridItemSpan {
        /**
         * An index past the end of the list fails on the list read, before span is called.
         */
        override fun invoke(index: Int) = span(index, items[index])
    }
