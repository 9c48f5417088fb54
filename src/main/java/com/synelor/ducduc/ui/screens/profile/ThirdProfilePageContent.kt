/*
 * Renders one pager page of the profile: page 0 shows viewModel.posts, page 1 shows
 * viewModel.comments, and any other index shows an empty list. An empty page with no load in
 * progress shows EmptyContent. Otherwise the items sit inside UltraSwipeRefresh, where a pull
 * calls refreshUserPosts, and the grid comes from ThirdProfileGridContent along with the page's
 * loading and has-more flags.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ThirdProfilePageContent(
    private val viewModel: ThirdProfileViewModel,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val scope: CoroutineScope,
    private val userId: String,
    private val scrollStates: List<LazyStaggeredGridState>,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val handleClickFollowUser: (IPostModel) -> Unit
) {
    /**
     * Declared on PagerScope, so it can only be called from inside a pager page, as
     * ThirdProfileColumnContent does through run inside HorizontalPager.
     */
    @Composable
    fun PagerScope.Content(page: Int) {
        val posts = when (page) {
            0 -> viewModel.posts
            1 -> viewModel.comments
            else -> emptyList()
        }

        val isLoadingMore = when (page) {
            0 -> viewModel.isLoadingMorePosts
            1 -> viewModel.isLoadingMoreComments
            else -> false
        }
        // hasMore is not used in the empty check below; it is only passed to the grid.
        val hasMore = when (page) {
            0 -> viewModel.hasMorePosts
            1 -> viewModel.hasMoreComments
            else -> false
        }


        // A page shows EmptyContent only when it has no items and is not loading more. For
        // example, if comments are empty while isLoadingMoreComments is true, the refresh wrapper
        // and grid are still shown, with an empty list.
        if (posts.isEmpty() && !isLoadingMore) {
            EmptyContent()
        } else {
            UltraSwipeRefresh(
                state = pullRefreshState,
                onRefresh = remember(scope, pullRefreshState, viewModel, userId) {
                    {
                        // Both pages share pullRefreshState and this handler, so pulling on the
                        // comments page also calls refreshUserPosts. The call runs in a coroutine
                        // launched on scope.
                        scope.launch {
                            viewModel.refreshUserPosts(
                                pullRefreshState,
                                userId
                            )
                        }
                    }
                },
                onLoadMore = remember { {} },
                headerScrollMode = NestedScrollMode.FixedContent,
                footerScrollMode = NestedScrollMode.Translate
            ) {
                // The trailing () calls whatever ThirdProfileGridContent(...) returns, and the
                // whole scrollStates list is passed in together with page.
                ThirdProfileGridContent(
                    scrollStates = scrollStates,
                    page = page,
                    viewModel = viewModel,
                    sharedViewModel = sharedViewModel,
                    scope = scope,
                    navController = navController,
                    isLoading = isLoadingMore,
                    hasMore = hasMore,
                    currentData = posts,
                    handleClickFollowUser = handleClickFollowUser
                )()
            }
        }
    }
}
