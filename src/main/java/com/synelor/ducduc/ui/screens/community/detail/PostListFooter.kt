package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

/**
 * Composable footer displayed at the end of the post list
 * Shows loading indicator or no more data message based on state
 *
 * @param isLoading Whether more data is being loaded
 * @param hasMore Whether more data can still be loaded
 * @param posts Current list of posts
 */
@Composable
fun LazyStaggeredGridItemScope.PostListFooter(
    isLoading: Boolean,
    hasMore: Boolean,
    posts: List<PostModel>
) {
    // Loading takes precedence over the no-more message.
    if (isLoading) {
        LoadingIndicator()
    } else if (!hasMore && posts.isNotEmpty()) {
        // Shown only once the list is exhausted and non-empty, so an empty result shows no footer
        // at all.
        NoMoreDataIndicator(modifier = Modifier.padding(bottom = 70.dp))
    }
}
