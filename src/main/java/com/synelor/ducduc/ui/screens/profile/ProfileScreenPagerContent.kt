package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
 * Draws one profile pager page. Pages 0 to 4 each map to one feed of the view model, and any other
 * index gets an empty list, so it shows the empty placeholder.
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
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(pagerScope: PagerScope, page: Int, composer: Composer, changed: Int) {
        var postsList: List<Any?>
        var isLoadingMore: Boolean
        var hasMore: Boolean
        sourceInformation(composer, "C:ProfileScreen.kt#2o2lcv")
        if (isTraceInProgress()) {
            traceEventStart(752738034, changed, -1, "com.synelor.ducduc.ui.screens.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:653)")
        }
        postsList = when (page) {
            0 -> viewModel.postNews
            // Locally cached creations come before the server ones, so unfinished local items sit
            // at the top of the list.
            1 -> localCreations.value + viewModel.creations
            2 -> localComments.value + viewModel.comments
            3 -> viewModel.collects
            4 -> viewModel.topicCollects
            else -> emptyList()
        }
        isLoadingMore = when (page) {
            0 -> viewModel.isLoadingMorePostNews
            1 -> viewModel.isLoadingMorePosts
            2 -> viewModel.isLoadingMoreComments
            3 -> viewModel.isLoadingMoreCollects
            4 -> viewModel.isLoadingMoreTopicCollect
            else -> false
        }
        hasMore = when (page) {
            0 -> viewModel.hasMorePostNews
            1 -> viewModel.hasMorePosts
            3 -> viewModel.hasMoreComments
            4 -> viewModel.hasMoreTopicCollect
            else -> false
        }
        // This group wraps the page-1 branch so that its remembered callback keeps its own slot.
        // The start and end must stay paired even when page is not 1.
        composer.startReplaceGroup(-1305309459)
        sourceInformation(composer, "694@30282L1059,690@30015L1364")
        if (page == 1) {
            val creationsList = localCreations.value
            composer.startReplaceGroup(-1305299611)
            sourceInformation(composer, "CC(remember):ProfileScreen.kt#9igjgp")
            // The callback is rebuilt only when scope or viewModel is a different instance. userId
            // is read through its State when the callback runs, so it never holds a stale id.
            val invalid = composer.changedInstance(scope) or composer.changedInstance(viewModel)
            var onCommitted = composer.rememberedValue()
            // Composer.Empty means nothing has been stored in this slot yet, as on first
            // composition.
            if (invalid || onCommitted == Composer.Empty) {
                // Finished creations leave the local cache and trigger a reload, others are kept up to date
                onCommitted = { _: Int, newElement: PostElement ->
                    if (newElement.generatedState == "SUCCESS") {
                        CreationCacheManager.removeCreationElement(newElement)
                        scope.launch {
                            viewModel.refresh(userId.value, scope)
                        }
                    } else {
                        CreationCacheManager.updateCreationElement(newElement)
                    }
                }
                composer.updateRememberedValue(onCommitted)
            }
            composer.endReplaceGroup()
            CreationTaskChecker(
                "\u672c\u5730\u8d44\u4ea7",
                true,
                creationsList,
                onCommitted as (Int, PostElement) -> Unit,
                composer,
                0x36,
                0
            )
        }
        composer.endReplaceGroup()
        // 没有内容和占位内容
        if (postsList.isEmpty() && !isLoadingMore) {
            composer.startReplaceGroup(-1808410909)
            sourceInformation(composer, "716@31594L112,716@31571L136")
            composer.startReplaceGroup(-1305258574)
            sourceInformation(composer, "CC(remember):ProfileScreen.kt#9igjgp")
            val invalid = composer.changedInstance(viewModel) or composer.changedInstance(scope)
            var onRetry = composer.rememberedValue()
            if (invalid || onRetry == Composer.Empty) {
                val retry: () -> Unit = {
                    viewModel.refresh(userId.value, scope)
                }
                onRetry = retry
                composer.updateRememberedValue(onRetry)
            }
            composer.endReplaceGroup()
            EmptyContent(0.dp, onRetry as () -> Unit, 0.dp, composer, 0, 5)
            composer.endReplaceGroup()
        } else {
            // 有内容
            composer.startReplaceGroup(-1806758764)
            sourceInformation(composer, "724@32140L578,734@32773L2,746@33575L43398,720@31785L45188")
            val nestedScrollMode4Fix = NestedScrollMode.FixedContent
            val nestedScrollMode5Translate = NestedScrollMode.Translate
            val refreshState = this.pullRefreshState
            composer.startReplaceGroup(-1305240636)
            sourceInformation(composer, "CC(remember):ProfileScreen.kt#9igjgp")
            // pullRefreshState is compared with changed, which uses equality, while scope and
            // viewModel are compared by instance.
            val invalid = composer.changedInstance(scope) or composer.changed(pullRefreshState) or
                    composer.changedInstance(viewModel)
            var onRefresh = composer.rememberedValue()
            if (invalid || onRefresh == Composer.Empty) {
                val refresh: () -> Unit = {
                    scope.launch {
                        // Because refresh does not suspend, isRefreshing goes back to false as
                        // soon as refresh returns, within the same coroutine step.
                        pullRefreshState.isRefreshing = true
                        viewModel.refresh(userId.value, scope)
                        pullRefreshState.isRefreshing = false
                    }
                }
                onRefresh = refresh
                composer.updateRememberedValue(onRefresh)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1305220956)
            sourceInformation(composer, "CC(remember):ProfileScreen.kt#9igjgp")
            var onLoadMore = composer.rememberedValue()
            // This is remembered with no keys, so one no-op callback is reused for the life of
            // this slot.
            if (onLoadMore == Composer.Empty) {
                val loadMore: () -> Unit = {}
                onLoadMore = loadMore
                composer.updateRememberedValue(onLoadMore)
            }
            composer.endReplaceGroup()
            val headIndicator = `ComposableSingletons$ProfileScreenKt`.INSTANCE.`getLambda_1$app_hajimiaiRelease`()
            val footIndicator = `ComposableSingletons$ProfileScreenKt`.INSTANCE.`getLambda_2$app_hajimiaiRelease`()
            // The body captures page, the loading flags and the merged postsList from this
            // composition, so a change to any of them recomposes it with the new values.
            val content = rememberComposableLambda(-729177457, true, ProfileScreenPagerBody(this.viewModel, this.scrollStates, page,
                sharedViewModel, navController, scope, postViewModel, isLoadingMore, hasMore, postsList, localCreations, localComments), composer, 0x36)
            UltraSwipeRefresh(
                state = refreshState,
                onRefresh = onRefresh as () -> Unit,
                onLoadMore = onLoadMore as () -> Unit,
                scrollState = null,
                nestedScrollModeHead = nestedScrollMode4Fix,
                nestedScrollModeFoot = nestedScrollMode5Translate,
                isEnableLoadMore = true,
                isDismissLoadingWhenReset = false,
                headerHeight = 0f.dp,
                footerHeight = 0f.dp,
                headIndicatorHeight = 0f.dp,
                headerTriggerRefreshY = 0f.dp,
                footerTriggerLoadMoreY = 0f.dp,
                headerStickinessFactor = 0f,
                footerStickinessFactor = 0f,
                resetAnimationDurationMs = 0,
                headIndicatorDrawLevel = false,
                footIndicatorDrawLevel = false,
                headIndicator = headIndicator,
                footIndicator = footIndicator,
                shakeMode = null,
                content = content,
                composer, 1794432, 819462144, 327560)
            composer.endReplaceGroup()
        }
        // This closes the trace section only when one was opened at the start of the call.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
