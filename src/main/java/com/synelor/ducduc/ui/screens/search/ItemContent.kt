/*
 * Renders one post of a lazy staggered grid with 16 dp start and end padding, passing the post and
 * its first element to PostFlowItem along with the search view model.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.screens.topics.PostFlowItem

@Composable
fun LazyStaggeredGridItemScope.ItemContent(
    items: List<PostModel>,
    index: Int,
    viewModel: SearchViewModel,
) {
    val item = items[index]
    // Null when the post's elements are null or empty, so PostFlowItem then gets no element.
    val mainElement = item.elements?.firstOrNull()

    Box(modifier = Modifier.padding(start = 16.dp, end = 16.dp)) {
    PostFlowItem(
        post = item,
        element = mainElement,
        postViewModel = viewModel,
    )
    }
}
