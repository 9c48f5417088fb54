/*
 * Turns an index-and-post span function into an index-only one that looks the post up in items; a
 * null span gives null.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.synelor.ducduc.network.model.PostModel

private fun itemSpanLambda(
    span: ((Int, PostModel) -> StaggeredGridItemSpan)?,
    items: List<PostModel>
): ((Int) -> StaggeredGridItemSpan)? {
    return span?.let { spanFn ->
        { index ->
            spanFn.invoke(index, items[index])
        }
    }
}
