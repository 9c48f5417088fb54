/*
 * Renders one post or comment card and wires up its interactions. The post's counters and state
 * are captured in a remembered holder. Two callbacks are built, one for opening the original
 * content or its author and one for likes. Both send users who are not logged in to PHONE_LOGIN,
 * and both start their work on the composition's coroutine scope. The callbacks and the holder are
 * passed to PostOrCommentItemContent. A like counter is exposed through LocalLikeTriggerCount for
 * descendants, and two effects watch a local LazyListState for scroll-to-top and near-end signals.
 */
package com.synelor.ducduc.ui.screens.post.item

import android.util.Log
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.track.ReportPlayUpdate
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.CommentingPayload
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Defaults to 0 outside a provider; inside this cell it carries likeAnimationTrigger, which goes
 * up by one on each logged-in like and is reset when the post changes.
 */
val LocalLikeTriggerCount = compositionLocalOf { 0 } // 用于稳定传递 Int

/**
 *
 * @param trackUid 是否需要传递 uid 埋点
 * @param post                      贴文数据
 * @param style                     布局
 * @param index                     上报播放时使用的位置
 */
@Composable
fun PostOrCommentItemCell(
    post: IPostModel,
    postModel: PostModel? = null,
    parentPost: IPostModel? = null,
    type: PostItemType = PostItemType.Post,
    style: SocialOperationStyle = SocialOperationStyle.SpaceBetween,
    index: Int = 0,
    onPostClick: ((IPostModel) -> Unit)? = null,
    onItemClick: ((IPostModel) -> Unit)? = null,
    onLikeChanged: ((Boolean, Long) -> Unit)? = null,
    onShareClick: ((IPostModel) -> Unit)? = null,
    modifier: Modifier = Modifier,
    navController: NavController,
    onReachEnd: (() -> Unit)? = null, viewModel: BasePostViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    showCommentSection: Boolean = false,
    onCommentClick: ((IPostModel, Int) -> Unit)? = null,
    onRepostClick: ((IPostModel, Int) -> Unit)? = null,
    showDivider: Boolean = false,
    trackUid: Boolean = false,
    showSocialBar: Boolean = false,
    showTitle: Boolean = true,
    showImmersive: Boolean = false,
    postShowType: PostShowType = PostShowType.RECOMMEND,
) {
    val density = LocalDensity.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    // Tied to this composition, so the like and origin-click coroutines launched on it are
    // cancelled when the cell leaves composition.
    val scope = rememberCoroutineScope()

    // 当前选中的下标，保存在 RecommendViewModel 中，key 为 fakeId
    val selectedItemIndex = remember(post.fakeId) {
        // The selection is only looked up when viewModel is a RecommendViewModel; in any other
        // screen this stays 0. The fakeId key makes a new post build a new derived state.
        derivedStateOf {
            // 非推荐返回 0
            (viewModel as? RecommendViewModel)?.recommendSectionSelectedItemIndexMap?.get(post.fakeId) ?: 0
        }
    }

    // Each field read here is also a remember key below, so the holder is rebuilt when a counter
    // or state changes even if the same post object is reused.
    val likeNumber = post.likeNumber    // 点赞量
    val followState = post.userInfo.follow      // 关注
    val commentNumber = post.commentNumber      // 评论量
    val collected = post.state?.collected       // 收藏
    val liked = post.state?.liked       // 喜欢
    val shareNumber = post.shareNumber      // 分享量
    val elements = post.elements

    val postStateHolder = remember(
        post,
        post.fakeId,
        likeNumber,
        followState,
        commentNumber,
        collected,
        liked,
        shareNumber,
        elements
    ) {
        derivedStateOf { post }
    }

    val currentPost = postStateHolder.value ?: return

    val listState = rememberLazyListState()

    val selectedIndex = selectedItemIndex.value
    // Only currentPost is a key, so the captured navController, sharedViewModel and postShowType
    // stay as they were until the post changes.
    val originClickCallback: (IPostModel, Int?) -> Unit = remember(currentPost) {
        { postModel, type ->
            Log.d("GodRemixBottom", "handleOriginClickCallback")
            // The login check uses the global nav controller, not the navController parameter.
            if (sharedViewModel.me == null) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                Log.d("GodRemixBottom", "type: $type")
                // Type 1 opens the clicked model's author page. Any other type opens the original
                // content, but only for PostModel instances; other IPostModel kinds do nothing.
                if (type == 1) {
                    GlobalNavigator.navigateUserPageSafely(navController, postModel.userInfo.userId)
                } else {
                    // 只有普通的算
                    // only ordinary posts or comments.
                    if (postModel is PostModel) {
                        // The holder's post becomes curPost, while the clicked model is passed
                        // separately to handleOriginClickCallback.
                        val postInfo: PostModel = postStateHolder.value as PostModel
                        // set current post
                        sharedViewModel.curPost = postInfo

                        scope.launch {
                            handleOriginClickCallback(sharedViewModel, postModel, navController, postInfo)
                        }

                        // Both reports are sent right after the launch, without waiting for the
                        // navigation coroutine.
                        reportClickPost(postShowType.value, postModel.uid)
                        ReportManager.feedReporter.reportFeedPostClick(postModel, "main_card")
                    }
                }

            }
        }
    }

    // Held outside the like callback's keys, so rebuilding the callback keeps the count.
    val likeAnimationTrigger = remember { mutableIntStateOf(0) }

    // Keyed on index, trackUid, postModel and onLikeChanged, so this lambda is rebuilt when any of
    // them changes.
    val likeCallback: (IPostModel, String) -> Unit = remember(index, trackUid, postModel, onLikeChanged) {
        { clickedPost: IPostModel, action: String ->
            ReportPlayUpdate(clickedPost, action, index)
            // 这里需要登录
            // login required to handle it.
            if (sharedViewModel.me == null) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                // The tracked uid comes from the postModel parameter, not from clickedPost. With
                // trackUid false, handleClickLike gets null.
                var uid: String? = null
                if (trackUid) {
                    uid = postModel?.uid
                }
                // trigger animation.
                likeAnimationTrigger.intValue += 1

                // The payload is set before the like coroutine starts, recording which uid and
                // action were clicked.
                sharedViewModel.commentPayload = CommentingPayload(clickedPost.uid, action)
                scope.launch {
                    handleClickLike(
                        viewModel,
                        clickedPost,
                        postModel,
                        onLikeChanged,
                        mutationViewModel,
                        trackUid,
                        uid
                    )
                }
            }
        }
    }

    LaunchedEffect(post) {
        // Resetting on a new post keeps a count from an earlier post from reaching descendants.
        likeAnimationTrigger.intValue = 0  // 贴文变化时重置为 0
    }



    // This re-runs whenever the selected index changes. It scrolls only when the current selection
    // is 0, which is always true outside the recommend screen. A selection of 2, for example,
    // leaves the list where it is.
    LaunchedEffect(listState, selectedIndex) {
        if (selectedItemIndex.value != 0) return@LaunchedEffect

        // 延迟 100ms 后滚动到首项
        delay(100)
        listState.scrollToItem(0)
    }


    LaunchedEffect(listState, onReachEnd) {
        snapshotFlow {
            // With 10 items, a last visible index of 6 passes, since 6 >= 10 - 4. It counts only
            // when the list is not empty and the first item is partly scrolled. With no visible
            // items, the last index defaults to 0.
            val info = listState.layoutInfo
            val total = info.totalItemsCount
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= total - 4 && total > 0 && listState.firstVisibleItemScrollOffset > 0
        }
            .distinctUntilChanged()
            .debounce(100)  // 去抖动 100ms
            .collect(ReachEndCollector(onReachEnd))
    }


    // Reading intValue here recomposes the provider on every like, so readers of
    // LocalLikeTriggerCount see the new count.
    CompositionLocalProvider(
        LocalLikeTriggerCount provides likeAnimationTrigger.intValue
    ) {
        // The raw post and postStateHolder are both passed, so content can read either the
        // incoming value or the holder's snapshot.
        PostOrCommentItemContent(
            modifier,
            onRepostClick,
            post,
            onCommentClick,
            originClickCallback,
            showImmersive,
            type,
            postShowType,
            sharedViewModel,
            onShareClick,
            navController,
            viewModel,
            postModel,
            showDivider,
            trackUid,
            showSocialBar,
            style,
            likeCallback,
            onPostClick,
            onItemClick,
            showCommentSection,
            postStateHolder,
            showTitle
        )
    }
}
