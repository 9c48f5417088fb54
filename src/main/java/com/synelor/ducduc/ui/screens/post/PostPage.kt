/*
 * Shows one post's detail page as a single lazy list: the post body, a comment-count header, newly
 * added comments, paged root comments, a loading footer and a spacer at the end. The list's
 * starting scroll position comes from the view model for this post uid, and the list state is
 * passed back through onRegisterScrollState. Comment data is read from the view model's per-post
 * page state. A snapshotFlow over that state and the last visible index asks for more root
 * comments near the end of the list. Reply, delete and like callbacks route to private suspend
 * helpers, and the post detail is refreshed once on entry.
 */
package com.synelor.ducduc.ui.screens.post

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.screens.post.detail.PostPageState
import com.synelor.ducduc.ui.screens.post.detail.ScrollPosition
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import androidx.compose.runtime.snapshotFlow

private const val TAG = "PostPage"
@Composable
fun PostPage(
    post: PostModel,
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
    onRegisterScrollState: ((postUid: String, scrollState: LazyListState) -> Unit)? = null,
    onNavigateTo: (uid: String) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // rememberLazyListState uses these values only when the state is first created, so later
    // changes to the stored position do not move an existing list.
    val contentScrollPosition: ScrollPosition = viewModel.getPostContentScrollPosition(post.uid)
    val state = rememberLazyListState(
        initialFirstVisibleItemIndex = contentScrollPosition.firstVisibleItemIndex,
        initialFirstVisibleItemScrollOffset = contentScrollPosition.firstVisibleItemScrollOffset
    )

    // The effect is keyed on both the uid and the state, so registration runs again if either
    // changes.
    LaunchedEffect(post.uid,state) {
        onRegisterScrollState?.invoke(post.uid, state)
    }
    // These locals are fixed for one composition. The flow below reads pageState's fields inside
    // its own block instead of using these copies.
    val pageState: PostPageState = viewModel.getPageState(post.uid)
    val rootComments = pageState.rootComments
    val newAddedComments = pageState.newAddedComments
    val isLoadingMoreRoot = pageState.isLoadingMoreRootComments
    val hasMoreRoot = pageState.hasMoreRootComments
    val commentNum = pageState.commentNum

    // Replying requires a signed-in user; otherwise go to the login screen
    val onClickCommentReply: (CommentModel) -> Unit = remember {
        { comment: CommentModel ->
            if (sharedViewModel.me == null) {
                // Without a signed-in user, the comment is not stored as a reply target.
                navigateSafely(navController, "PHONE_LOGIN")
            } else {
                viewModel.setReplyToComment(comment)
            }
        }
    }

    // remember has no keys here, so this lambda keeps the scope and view models from the first
    // composition. Each click starts its own coroutine and returns that Job.
    val onClickCommentDelete: (CommentModel, isSubComment: Boolean) -> Job = remember {
        { comment: CommentModel, isSubComment: Boolean ->
            coroutineScope.launch {
                deleteComment(viewModel, comment, isSubComment, sharedViewModel)
            }
        }
    }

    // The like request runs in the page's coroutine scope, so it is cancelled if PostPage leaves
    // composition.
    val onClickCommentLike: (CommentModel, Boolean) -> Job = remember {
        { commentModel: CommentModel, isLike: Boolean ->
            coroutineScope.launch {
                likeComment(viewModel, commentModel, isLike, coroutineScope)
            }
        }
    }

    // The key is Unit, so the refresh runs once each time the page enters composition, not when a
    // new post object is passed in.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            loadPostDetail(viewModel, post)
        }
    }
    
    // Re-emits only when the loading flag, the has-more flag or the last visible item index
    // changes. A load is requested only if the footer is visible, no load is running and more root
    // comments exist, so repeated layout passes do not start duplicate loads.
    LaunchedEffect(state) {
        snapshotFlow {
            Triple(
                pageState.isLoadingMoreRootComments,
                pageState.hasMoreRootComments,
                state.layoutInfo.visibleItemsInfo.lastOrNull()?.index
            )
        }
            .distinctUntilChanged() 

            .collect { (isLoadingMoreRootComments, hasMoreComments, lastVisibleIndex) ->
                if (lastVisibleIndex != null && lastVisibleIndex >= state.layoutInfo.totalItemsCount - 2 &&
                    !isLoadingMoreRootComments && hasMoreComments) {
                    // The threshold totalItemsCount - 2 is the footer's index. The list holds the
                    // post, an empty item, the header, N new comments, M root comments, the footer
                    // and the spacer, which is M + N + 5 items. For example, with 0 new and 10
                    // root comments there are 15 items, so loading starts once index 13 is
                    // visible.
                    coroutineScope.launch {
                        viewModel.loadMoreComments(post.uid)
                    }
                }
            }
    }

    // clipToBounds keeps items from drawing outside the column while it scrolls.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds(),
        state = state
    ) {
        // The post body is always item 0, so a stored index of 0 shows the top of the post.
        item { 
            PostContentV2(
                post = post,
                navController = navController,
                sharedViewModel = sharedViewModel,
                onNavigateTo = onNavigateTo,
                viewModel = viewModel
            )
        }
        item {
        }
        item {
            CommentHeader(commentNum = commentNum)
        }

        // Comments added on this page are listed above the paged root comments. Items have no
        // keys, so they are tracked by position.
        items(newAddedComments.size) { index ->
            val newAddedComment = newAddedComments[index]
            CommentItem(
                comment = newAddedComment,
                postId = post.uid,
                viewModel = viewModel,
                sharedViewModel = sharedViewModel,
                onLike = onClickCommentLike,
                onReply = onClickCommentReply,
                navController = navController,
                onRelatedClick = onNavigateTo,
                onDelete = onClickCommentDelete
            )
        }
        // This runs each time the LazyColumn content lambda runs, not once per visible comment.
        Log.d(TAG, "post has comments: ${pageState.rootComments.map { it.uid }.joinToString("||")}")

        items(rootComments.size) { index ->
            val rootComment = rootComments[index]
            CommentItem(
                comment = rootComment,
                postId = post.uid,
                viewModel = viewModel,
                sharedViewModel = sharedViewModel,
                onLike = onClickCommentLike,
                onReply = onClickCommentReply,
                navController = navController,
                onRelatedClick = onNavigateTo,
                onDelete = onClickCommentDelete
            )
        }

        // The footer is the item the load-more check waits for.
        item {
            LoadingFooter(isLoadingMoreRoot, rootComments, newAddedComments, hasMoreRoot)
        }

        // The spacer is the last item, so the final comments can scroll clear of the comment input
        // bar.
        item {
            PostBottomBar(viewModel)
        }

    }
}

@Composable
private fun CommentHeader(commentNum: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count is passed as a format argument to the string resource.
        Text(
            text = stringResource(R.string.total_comments, commentNum),
            color = Color(0xFF302F32),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/** 刷新帖子详情，服务端返回后替换当前帖子 */
private suspend fun loadPostDetail(viewModel: PostDetailViewModel, post: PostModel) {
    // If the request returns null, the page keeps its current post and count.
    val detail = viewModel.postsRepository.getPostDetail(post.uid) ?: return
    // The current post is replaced only when none is set or the uids match, so a detail for a
    // different post does not overwrite it.
    if (viewModel.currentPost == null || viewModel.currentPost?.uid == detail.uid) {
        viewModel.currentPost = detail
    }
    // The comment count is written to the page state of the returned uid even when currentPost was
    // not replaced.
    viewModel.getPageState(detail.uid).commentNum = detail.commentNumber
}

/** 删除评论；isSubComment 为 true 时是回复 */
private suspend fun deleteComment(
    viewModel: PostDetailViewModel,
    comment: CommentModel,
    isSubComment: Boolean,
    sharedViewModel: SharedViewModel
) {
    // Only the comment's author may delete it. For a signed-out user, me?.userId is null, so any
    // comment with a non-null author id is skipped.
    if (sharedViewModel.me?.userId != comment.userInfo.userId) return
    // The flag is inverted here, so the view model receives true for root comments.
    viewModel.deleteComment(comment, !isSubComment)
}

/** 评论点赞，失败时提示 */
private suspend fun likeComment(
    viewModel: PostDetailViewModel,
    comment: CommentModel,
    isLike: Boolean,
    scope: CoroutineScope
) {
    // The post id falls back from currentPost to viewModel.postId. If both are null, the like is
    // dropped without a toast.
    val postId = viewModel.currentPost?.uid ?: viewModel.postId ?: return
    // The view model returns false when the like fails, and only that case shows the toast.
    if (!viewModel.likeComment(postId, comment, isLike)) {
        viewModel.toaster.toast(R.string.operation_failed)
    }
}

/** 评论列表底部：加载中、暂无评论或没有更多 */
@Composable
private fun LoadingFooter(
    isLoading: Boolean,
    rootComments: List<CommentModel>,
    newAddedComments: List<CommentModel>,
    hasMore: Boolean
) {
    // The order matters: loading wins, then the empty-list prompt, then the no-more marker. When
    // more comments exist and none are loading, the footer draws nothing.
    when {
        isLoading -> LoadingIndicator(modifier = Modifier.padding(vertical = 12.dp))
        rootComments.isEmpty() && newAddedComments.isEmpty() -> NoMoreDataIndicator(
            text = stringResource(R.string.say_something),
            modifier = Modifier.padding(vertical = 12.dp)
        )
        !hasMore -> NoMoreDataIndicator(modifier = Modifier.padding(vertical = 12.dp))
    }
}

/** 列表末尾留出评论输入栏的高度，回复中输入栏更高 */
@Composable
private fun PostBottomBar(viewModel: PostDetailViewModel) {
    // A reply target on either a comment or the post makes the input bar taller, so the spacer
    // grows from 60.dp to 120.dp.
    val replying = viewModel.replyToCommentObj != null || viewModel.replyToPostObj != null
    Spacer(modifier = Modifier.height(if (replying) 120.dp else 60.dp))
}
