/*
 * Chooses the footer under the post grid: a loading indicator while more posts load, otherwise an
 * end-of-list marker.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

/**
 * 列表底部项
 */
@Composable
internal fun LazyStaggeredGridItemScope.ListFooterItem(
    isLoadingMore: Boolean,
    hasMore: Boolean,
    currentPosts: List<PostsRecommendItem>
) {
    when {
        isLoadingMore -> LoadingIndicator()
        // An empty list shows no marker, and loading takes priority over the end marker.
        !hasMore && currentPosts.isNotEmpty() -> NoMoreDataIndicator()
    }
}
