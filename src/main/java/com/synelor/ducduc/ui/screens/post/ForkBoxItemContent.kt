/*
 * Supplies the content of one lazy-list row by index. It looks up the post, then passes it to
 * ForkBoxItem along with the selected post id from the shared state and a click that reports that
 * post.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.synelor.ducduc.network.model.PostModel

// Row content for one post in the fork box list.
class ForkBoxItemContent(
    private val items: List<PostModel>,
    private val state: ForkBoxState,
    private val onSelectPost: (PostModel) -> Unit
) {
    /**
     * The index must lie within items, otherwise the list lookup throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // The click lambda is remembered, keyed on the callback and the post, so the same instance
        // is reused across recompositions until either of them changes.
        ForkBoxItem(
            selectedPostId = state.selectedPostId,
            onClick = remember(
                onSelectPost,
                item
            ) { { onSelectPost(item) } },
            item = item
        )
    }
}
