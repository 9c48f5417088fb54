/*
 * Renders one waterfall-feed item after applying any block-state change recorded in the mutation
 * view model to the post author's dislike value.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.ui.MutationViewModel

// 渲染瀑布流中的一项，并套用已更新的拉黑状态
@Composable
internal fun LazyStaggeredGridItemScope.ItemContent(
        items: List<TemplateRecommend>,
        mutationViewModel: MutationViewModel,
        index: Int
    ) {
            val rawItem = items[index]
            // An override applies only when the post's uid is a key in blockUpdatedPosts and the
            // post has user info; for example, an entry mapping the uid to true gives an item
            // whose author dislike is true.
            val item = if (mutationViewModel.blockUpdatedPosts.containsKey(rawItem.post?.uid) && rawItem.post?.userInfo != null) {
                rawItem.copy(
                    post = rawItem.post.copy(
                        userInfo = rawItem.post.userInfo.copy(
                            dislike = mutationViewModel.blockUpdatedPosts[rawItem.post.uid]
                        )
                    )
                )
            } else {
                rawItem
            }
            RecommendAIFlow(recommend = item)
    }
