/*
 * Renders one page of the profile pager from a page index. It first picks that page's list,
 * loading-more flag and has-more flag from the view model. It then shows either an empty
 * placeholder with a retry action or a pull-to-refresh wrapper around the staggered grid. Page 1
 * also runs a creation task checker over the locally cached creations, and its callback keeps that
 * cache current. All three refresh paths call viewModel.refresh with the current userId value.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.cache.CreationCacheManager
import com.synelor.ducduc.feature.task.CreationTaskChecker
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds every dependency a profile page needs, so the pager can call one instance as a composable
 * with just the page index.
 */
internal class ProfileScreenPagerContent(
    private val viewModel: ProfileViewModel,
    private val scope: CoroutineScope,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val localCreations: State<List<PostElement>>,
    private val localComments: State<List<PostModel>>,
    private val userId: State<String>,
    private val scrollStates: List<LazyStaggeredGridState>,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val postViewModel: PublishPostViewModel
) {
    @Composable
    operator fun invoke(page: Int) {
        // Pages 0 to 4 each map to a view-model list, and any other index gives an empty list.
        // Pages 1 and 2 put local items ahead of server items, so 2 cached creations plus 10
        // loaded posts give 12 entries with the cached ones first.
        val postsList: List<Any> = when (page) {
            0 -> viewModel.postNews
            1 -> localCreations.value + viewModel.creations
            2 -> localComments.value + viewModel.comments
            3 -> viewModel.collects
            4 -> viewModel.topicCollects
            else -> emptyList()
        }
        // Uses the same index order as the list above, so each page reads the loading flag that
        // belongs to its own list.
        val isLoadingMore = when (page) {
            0 -> viewModel.isLoadingMorePostNews
            1 -> viewModel.isLoadingMorePosts
            2 -> viewModel.isLoadingMoreComments
            3 -> viewModel.isLoadingMoreCollects
            4 -> viewModel.isLoadingMoreTopicCollect
            else -> false
        }
        // Any index outside 0 to 4 reports no more data, which matches its empty list.
        val hasMore = when (page) {
            0 -> viewModel.hasMorePostNews
            1 -> viewModel.hasMorePosts
            2 -> viewModel.hasMoreComments
            3 -> viewModel.hasMoreCollects
            4 -> viewModel.hasMoreTopicCollect
            else -> false
        }
        if (page == 1) {
            val creationsList = localCreations.value
            // The callback is remembered only against scope and viewModel. It still reads userId
            // through its State when it runs, so a changed id is used without rebuilding the
            // lambda.
            val onCommitted = remember<(Int, PostElement) -> Unit>(scope, viewModel) {
                // Finished creations leave the local cache and trigger a reload, others are kept up to date
                { _: Int, newElement: PostElement ->
                    if (newElement.generatedState == "SUCCESS") {
                        CreationCacheManager.removeCreationElement(newElement)
                        scope.launch {
                            viewModel.refresh(userId.value, scope)
                        }
                    } else {
                        // Creations that have not reached SUCCESS are written back, so the cache
                        // keeps their latest state.
                        CreationCacheManager.updateCreationElement(newElement)
                    }
                }
            }
            // Receives the local list as read in this composition together with the remembered
            // commit callback.
            CreationTaskChecker(
                "\u672c\u5730\u8d44\u4ea7",
                true,
                creationsList,
                onCommitted
            )
        }
        // 没有内容和占位内容
        if (postsList.isEmpty() && !isLoadingMore) {
            // The placeholder needs both an empty list and no load-more in progress. An empty page
            // that is still loading more falls through to the grid branch instead.
            val onRetry = remember<() -> Unit>(viewModel, scope) {
                {
                    viewModel.refresh(userId.value, scope)
                }
            }
            EmptyContent(0.dp, onRetry, 0.dp)
        } else {
            // 有内容
            // pullRefreshState is compared with equality, while scope and viewModel are compared
            // by instance.
            val onRefresh = remember<() -> Unit>(scope, pullRefreshState, viewModel) {
                {
                    scope.launch {
                        // The flag is set before the refresh and cleared after it in the same
                        // coroutine, so the header indicator stays tied to this refresh.
                        pullRefreshState.isRefreshing = true
                        viewModel.refresh(userId.value, scope)
                        pullRefreshState.isRefreshing = false
                    }
                }
            }
            val onLoadMore = remember<() -> Unit> { {} }
            UltraSwipeRefresh(
                state = pullRefreshState,
                onRefresh = onRefresh,
                onLoadMore = onLoadMore,
                headerScrollMode = NestedScrollMode.FixedContent,
                footerScrollMode = NestedScrollMode.Translate,
                loadMoreEnabled = true,
                headerIndicator = `ComposableSingletons$ProfileScreenKt`.refreshHeader,
                footerIndicator = `ComposableSingletons$ProfileScreenKt`.emptyFooter,
            ) {
                // Gets the page's list and both flags computed above, plus the full scrollStates
                // list and the page index.
                ProfileStaggeredGridContent(
                    page,
                    viewModel,
                    scrollStates,
                    scope,
                    postViewModel,
                    sharedViewModel,
                    navController,
                    localCreations,
                    localComments,
                    isLoadingMore,
                    hasMore,
                    postsList
                )
            }
        }
    }
}
