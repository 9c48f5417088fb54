/*
 * Builds the scrollable grid for one tab of the profile screen, where the page index from 0 to 4
 * picks the data list, the item composable and the column count. Each page reads its own entry in
 * scrollStates, so every tab keeps its own scroll position. While the grid runs its content block,
 * pages 0 and 3 reset the GlobalNavigator scene and page 1 sets it to MyGenerated. Every page ends
 * with a full-width footer driven by isLoading, hasMore and currentData, and user scrolling is
 * turned off while the view model is fetching.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.SceneToShowPostElement
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

import kotlinx.coroutines.CoroutineScope

/**
 * Renders one profile page. The page number picks both the list and the column count, so the
 * creation page always shows two columns.
 */
@Composable
fun ProfileStaggeredGridContent(
    page: Int,
    viewModel: ProfileViewModel,
    scrollStates: List<LazyStaggeredGridState>,
    scope: CoroutineScope,
    postViewModel: PublishPostViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    localCreations: State<List<PostElement>>,
    localComments: State<List<PostModel>>,
    isLoading: Boolean,
    hasMore: Boolean,
    currentData: List<Any>
) {
    // 第二页显示两列，其余显示一列
    val gridColumns = StaggeredGridCells.Fixed(if (page == 1) 2 else 1)
    // scrollStates must hold at least page + 1 entries, or this index throws.
    val listState = scrollStates[page]

    // 使用 remember 缓存 content lambda，仅在依赖项变化时重新创建
    val content = remember<LazyStaggeredGridScope.() -> Unit>(
        page,
        viewModel,
        sharedViewModel,
        navController,
        scope,
        postViewModel,
        isLoading,
        hasMore,
        currentData
    ) {
        {
            // A page outside 0 to 4 matches no branch, so the grid shows only the footer.
            // localCreations and localComments are not remember keys, but their value is read here
            // each time the block runs.
            when (page) {
                // Keys are item uids, so postNews must not repeat a uid, because lazy layouts
                // reject duplicate keys.
                0 -> {
                    // 重置历史发布位置
                    GlobalNavigator.resetSceneToShowPostElement()
                    val items = viewModel.postNews
                    itemsIndexed(
                        items,
                        key = { _, item -> item.uid } // 以 UID 作为 key
                    ) { index: Int, item: PostModel ->
                        PostNewsItem(
                            items = items,
                            viewModel = viewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            scope = scope,
                            index = index,
                            item = item
                        )
                    }
                }

                // Keys come from the position in the merged list. With 2 local and 3 server
                // creations, the keys run from creation-0 to creation-4. One more local item
                // shifts every later key by one.
                1 -> {
                    // 进入生成列表场景
                    GlobalNavigator.updateSceneToShowPostElement(SceneToShowPostElement.MyGenerated)
                    // 本地缓存的创作排在服务端数据之前
                    val items = localCreations.value + viewModel.creations
                    // Index-based keys stay unique even if a local and a server creation are the
                    // same post.
                    itemsIndexed(
                        items,
                        key = { index, _ -> "creation-$index" }
                    ) { index: Int, item: PostElement ->
                        PostCreationItem(
                            items = items,
                            viewModel = postViewModel,
                            index = index,
                            item = item
                        )
                    }
                }

                // Comments have no scene call, so the navigator keeps whatever scene the last page
                // set.
                2 -> {
                    // 本地缓存的评论排在服务端数据之前
                    val items = localComments.value + viewModel.comments
                    // Adding the index keeps keys unique when one uid is in both lists. For
                    // example, uid a at positions 0 and 3 gives the keys a-0 and a-3.
                    itemsIndexed(
                        items,
                        key = { index, model -> "${model.uid}-$index" }
                    ) { index: Int, item: PostModel ->
                        PostNewsItem(
                            items = items,
                            viewModel = viewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            scope = scope,
                            index = index,
                            item = item,
                            overrideKey = "${item.uid}-$index"
                        )
                    }
                }

                // Page 3 works like page 0 but uses collects, again keyed by uid, so uids must not
                // repeat.
                3 -> {
                    // 重置历史发布位置
                    GlobalNavigator.resetSceneToShowPostElement()
                    val items = viewModel.collects
                    itemsIndexed(
                        items,
                        key = { _, item -> item.uid } // 以 UID 作为 key
                    ) { index: Int, item: PostModel ->
                        PostNewsItem(
                            items = items,
                            viewModel = viewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            scope = scope,
                            index = index,
                            item = item
                        )
                    }
                }

                // Topic collections open a TopicCollectItem, which gets only the nav controller
                // and the topic, not the list or index.
                4 -> {
                    val items = viewModel.topicCollects
                    itemsIndexed(
                        items,
                        key = { _, item -> item.uid }
                    ) { index: Int, item: TopicModel ->
                        TopicCollectItem(
                            navController = navController,
                            topicModel = item
                        )
                    }
                }
            }

            // 底部加载指示器 Item
            item(span = StaggeredGridItemSpan.FullLine) {
                // The full-line span puts the footer alone below both columns on page 1. It is
                // added after every branch, so it is always the last item.
                PostGridFooter(
                    isLoading = isLoading,
                    hasMoreData = hasMore,
                    currentData = currentData
                )
            }
        }
    }

    // The cached content lambda is passed in, so the grid rebuilds its items only when one of the
    // remember keys changes.
    LazyVerticalStaggeredGrid(
        columns = gridColumns,
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 8.dp),
        verticalItemSpacing = 8.dp,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        // 加载数据期间禁止用户滚动
        userScrollEnabled = !viewModel.isFetching,
        content = content
    )
}
