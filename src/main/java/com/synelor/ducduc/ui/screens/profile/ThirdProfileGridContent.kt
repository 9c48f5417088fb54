/*
 * Renders one page of a profile pager as a single-column lazy staggered grid. Page 0 lists the
 * view model's posts. Page 1 lists its comments, each with a parent post shown beneath it. Every
 * page ends with a full-width footer row. The scroll state is taken from scrollStates by page
 * index, so that list needs at least page + 1 entries. User scrolling is turned off while the view
 * model reports it is fetching.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.CommentItemCell
import com.synelor.ducduc.ui.screens.post.item.CommentsParentPost
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.screens.post.item.PostShowType

import kotlinx.coroutines.CoroutineScope

/**
 * The rows read posts and comments straight from viewModel, while isLoading, hasMore and
 * currentData are passed only to the footer.
 */
internal class ThirdProfileGridContent(
    private val scrollStates: List<LazyStaggeredGridState>,
    private val page: Int,
    private val viewModel: ThirdProfileViewModel,
    private val sharedViewModel: SharedViewModel,
    private val scope: CoroutineScope,
    private val navController: NavController,
    private val isLoading: Boolean,
    private val hasMore: Boolean,
    private val currentData: List<PostModel>,
    private val handleClickFollowUser: (IPostModel) -> Unit
) {
    /**
     * Because this is an operator invoke, a built instance is called like a composable function,
     * as in ThirdProfileGridContent(...)().
     */
    @Composable
    operator fun invoke() {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(1),
            modifier = Modifier.fillMaxSize(),
            state = scrollStates[page],
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = !viewModel.isFetching
        ) {
            // Any page other than 0 or 1 emits no rows, so only the footer appears.
            when (page) {
                0 -> {
                    // Each post's uid is its item key, so uids must be unique within
                    // viewModel.posts for the lazy grid to tell rows apart.
                    itemsIndexed(viewModel.posts, key = { _, item -> item.uid }) { index, _ ->
                        IndexedItemContent(
                            viewModel.posts,
                            sharedViewModel,
                            scope,
                            navController,
                            viewModel,
                            handleClickFollowUser,
                        ).invoke(this, index)
                    }
                }

                1 -> {
                    // The index is appended to the key, so one uid can appear more than once in
                    // comments without a key clash; for example, uid "a" at index 3 gets the key
                    // "a-3".
                    itemsIndexed(viewModel.comments, key = { index, item -> "${item.uid}-$index" }) { index, post ->
                        viewModel.comments.size
                        // Entry point post first, then carriage post, then direct parent
                        val parentPost = post.entryPointPost ?: post.carriagePost ?: post.parent
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // The cell receives post.parent, but the click and reply actions
                            // receive the resolved parentPost. For a comment with entryPointPost
                            // set, those actions target that post even when parent differs. The
                            // like and share listeners are remembered against their inputs, while
                            // the click and reply actions are rebuilt on each recomposition.
                            CommentItemCell(
                                post,
                                post.parent,
                                type = PostItemType.ProfileCommentList,
                                index = index,
                                onItemClick = ShowCommentAction(sharedViewModel, parentPost = parentPost, scope, navController),
                                onLikeChange = remember(viewModel, post) { PostLikeStateListener(viewModel, post) },
                                onMoreClick = remember(sharedViewModel, scope) { CommentShareAction(sharedViewModel, scope) },
                                navController = navController,
                                viewModel = viewModel,
                                onCommentClick = CommentReplyAction(sharedViewModel, navController, parentPost, scope),
                                showType = PostShowType.USER
                            )

                            // When entryPointPost, carriagePost and parent are all null, only the
                            // comment cell is shown.
                            if (parentPost != null) {
                                CommentsParentPost(
                                    parentPost,
                                    ParentPostAction(sharedViewModel, parentPost, scope, navController),
                                    modifier = Modifier.padding(top = 20.dp),
                                    false
                                )
                            }
                        }
                    }

                }
            }
            // The FullLine span keeps the footer across the whole grid width and places it after
            // the rows of whichever page is shown.
            item(span = StaggeredGridItemSpan.FullLine) {
                ListFooterItem(isLoading, hasMore, currentData)(this)
            }
        }
    }
}
