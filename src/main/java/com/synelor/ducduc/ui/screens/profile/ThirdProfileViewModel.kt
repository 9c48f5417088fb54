/*
 * Keeps the state of another user's profile: the profile, its counts, and two cursor-paged lists,
 * posts for tab 0 and comments for tab 1. A first-page load replaces a list and its cursor, a
 * load-more appends new items de-duplicated by uid and moves the cursor on, and a page shorter
 * than PAGE_SIZE turns off further paging. Guard flags stop overlapping loads of the same kind.
 * Changes recorded in a shared MutationViewModel are applied to these lists through the apply
 * methods.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.OtherUserCommentListRequest
import com.synelor.ducduc.network.request.OtherUserPostListRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.response.MyPostsListResponse
import com.synelor.ducduc.network.response.UserProfileNumberResponse
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.utils.update.PostCollectUtils
import com.synelor.ducduc.ui.utils.update.PostCommentUtils
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import com.synelor.ducduc.utils.UserFollowUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A response with fewer items than this ends paging: 20 items keeps hasMore true, 13 sets it
 * false.
 */
private const val PAGE_SIZE = 20

/**
 * 他人主页：资料、作品（tab 0）与评论（tab 1），各自按游标分页。
 */
@HiltViewModel
class ThirdProfileViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : ProfileBaseViewModel(postsRepository, usersRepository, toaster, shareUtils) {

    var currentProfile by mutableStateOf<UserModel?>(null)

    /**
     * Replaced only when the repository returns a value, so a failed lookup keeps the previous
     * counts.
     */
    var profileNumberInfo by mutableStateOf<UserProfileNumberResponse?>(null)
        private set

    var selectedTabIndex by mutableIntStateOf(0)
        private set

    var posts by mutableStateOf<List<PostModel>>(emptyList())
        private set
    var comments by mutableStateOf<List<PostModel>>(emptyList())
        private set

    /**
     * isFetching guards only the first page of posts and is observable state; the comments guard
     * below is a plain field that the UI cannot observe.
     */
    var isFetching by mutableStateOf(false)
        private set
    private var isFetchingComments = false

    var isLoadingMorePosts by mutableStateOf(false)
        private set
    var isLoadingMoreComments by mutableStateOf(false)
        private set
    var hasMorePosts by mutableStateOf(true)
        private set
    var hasMoreComments by mutableStateOf(true)
        private set

    /**
     * Null asks for the first page; after each load the cursor is taken from the response.
     */
    private var postsCursor: Long? = null
    private var commentsCursor: Long? = null

    fun setProfile(profile: UserModel?) {
        currentProfile = profile
    }

    suspend fun getUserProfileNumber(userId: String) {
        withContext(Dispatchers.IO) {
            usersRepository.getUserProfileNumber(userId)?.let { profileNumberInfo = it }
        }
    }

    /** 切到某个标签页；该页为空时加载第一页 */
    fun switchTab(index: Int, userId: String, isOtherUser: Boolean, scope: CoroutineScope) {
        // The tab index is stored even for one's own profile; only the loading is skipped.
        selectedTabIndex = index
        if (!isOtherUser) return
        scope.launch {
            when (index) {
                // Loads only when the list is empty, so a loaded tab keeps its items, while a tab
                // whose first page came back empty loads again on each switch.
                0 -> if (posts.isEmpty()) getPosts(userId)
                1 -> if (comments.isEmpty()) getComments(userId)
            }
        }
    }

    /**
     * Indexes other than 0 and 1 do nothing.
     */
    suspend fun refreshTab(index: Int, userId: String) {
        when (index) {
            0 -> getPosts(userId)
            1 -> getComments(userId)
        }
    }

    suspend fun refreshUserPosts(pullRefreshState: UltraSwipeRefreshState, userId: String) {
        // The indicator is turned off in finally, so it stops even if a load throws; counts are
        // reloaded only after the tab load finishes.
        pullRefreshState.isRefreshing = true
        try {
            refreshTab(selectedTabIndex, userId)
            getUserProfileNumber(userId)
        } finally {
            pullRefreshState.isRefreshing = false
        }
    }

    private suspend fun fetchPosts(userId: String, cursor: Long?): MyPostsListResponse? =
        withContext(Dispatchers.IO) {
            postsRepository.getOtherUserPost(OtherUserPostListRequest(userId, PAGE_SIZE, cursor))
        }

    private suspend fun fetchComments(userId: String, cursor: Long?): MyPostsListResponse? =
        withContext(Dispatchers.IO) {
            postsRepository.getOtherUserComments(OtherUserCommentListRequest(userId, PAGE_SIZE, cursor))
        }

    /** 作品第一页 */
    suspend fun getPosts(userId: String) {
        // A call made while a load is running returns at once without waiting for it; the flag is
        // cleared in finally, including on the early return for a null response.
        if (isFetching) return
        isFetching = true
        try {
            // A null response leaves the list, cursor and hasMorePosts as they were.
            val response = fetchPosts(userId, null) ?: return
            posts = response.list
            postsCursor = response.cursor
            // A last page of exactly 20 items leaves hasMorePosts true, so one more request is
            // needed to learn that paging has ended.
            hasMorePosts = response.list.size >= PAGE_SIZE
        } finally {
            isFetching = false
        }
    }

    /** 评论第一页 */
    suspend fun getComments(userId: String) {
        if (isFetchingComments) return
        isFetchingComments = true
        try {
            val response = fetchComments(userId, null) ?: return
            comments = response.list
            commentsCursor = response.cursor
            hasMoreComments = response.list.size >= PAGE_SIZE
        } finally {
            isFetchingComments = false
        }
    }

    fun loadMorePosts(scope: CoroutineScope, userId: String) {
        // The flag is set before launching, so two quick calls cannot send two requests with the
        // same cursor.
        if (isLoadingMorePosts || !hasMorePosts) return
        isLoadingMorePosts = true
        scope.launch {
            try {
                val response = fetchPosts(userId, postsCursor) ?: return@launch
                // Items already loaded are dropped by uid, so an item that moves to a later page
                // between requests is not shown twice.
                val known = posts.map { it.uid }.toSet()
                posts = posts + response.list.filter { it.uid !in known }
                postsCursor = response.cursor
                // Uses the raw page size, not the filtered count, so a full page made only of
                // duplicates still allows another load.
                hasMorePosts = response.list.size >= PAGE_SIZE
            } finally {
                isLoadingMorePosts = false
            }
        }
    }

    fun loadMoreComments(scope: CoroutineScope, userId: String) {
        if (isLoadingMoreComments || !hasMoreComments) return
        isLoadingMoreComments = true
        scope.launch {
            try {
                val response = fetchComments(userId, commentsCursor) ?: return@launch
                val known = comments.map { it.uid }.toSet()
                comments = comments + response.list.filter { it.uid !in known }
                commentsCursor = response.cursor
                hasMoreComments = response.list.size >= PAGE_SIZE
            } finally {
                isLoadingMoreComments = false
            }
        }
    }

    /** page 0 为作品列表，1 为评论列表 */
    suspend fun likePost(postId: String, page: Int?, type: String? = "Like", mutationViewModel: MutationViewModel) {
        // An explicit null type falls back to "Like".
        val likeType = type ?: "Like"
        val likes = withContext(Dispatchers.IO) {
            // revoke is false and curLikeNum is 0 here, so this call only ever likes.
            postsRepository.likePost(PostsLikeRequest(postId = postId, revoke = false, type = likeType, curLikeNum = 0))
        } ?: return
        val likeNum = PostLikeUtils.getLikeNumByType(likes, likeType)
        // The like is recorded in the shared MutationViewModel for any page; a null or unknown
        // page changes no local list.
        mutationViewModel.recordPostLikeUpdate(postId, likeType, true, likeNum)
        when (page) {
            0 -> posts = PostLikeUtils.updatePostsList(posts, postId, likeNum, likeType, true)
            1 -> comments = PostLikeUtils.updatePostsList(comments, postId, likeNum, likeType, true)
        }
    }

    fun updateLikeState(postId: String, likeCount: Long, isLiked: Boolean) {
        // Both lists are updated because the id may be in either; the type is fixed to "Like".
        posts = PostLikeUtils.updatePostsList(posts, postId, likeCount, "Like", isLiked)
        comments = PostLikeUtils.updatePostsList(comments, postId, likeCount, "Like", isLiked)
    }

    /** 拉黑当前主页的用户 */
    suspend fun dislikeUser(): Boolean {
        // With no profile set, this returns false without calling the repository.
        val userId = currentProfile?.userId ?: return false
        return dislikeUser(userId, true)
    }

    /** 举报当前主页的用户 */
    suspend fun tipOffUser(): Boolean {
        val userId = currentProfile?.userId ?: return false
        return tipOffUser(userId)
    }

    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        posts = PostContentUtils.applyContentUpdatesToList(posts, mutationViewModel.contentUpdatedPosts)
        comments = PostContentUtils.applyContentUpdatesToList(comments, mutationViewModel.contentUpdatedPosts)
    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
        posts = PostLikeUtils.applyLikeUpdatesToList(posts, mutationViewModel.likeUpdatedPosts)
        comments = PostLikeUtils.applyLikeUpdatesToList(comments, mutationViewModel.likeUpdatedPosts)
    }

    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
        posts = UserFollowUtils.applyFollowUpdatesToPostsList(posts, mutationViewModel.followUpdatedUsers)
        comments = UserFollowUtils.applyFollowUpdatesToPostsList(comments, mutationViewModel.followUpdatedUsers)
    }

    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
        posts = PostCollectUtils.applyCollectUpdatesToPostsList(posts, mutationViewModel.collectUpdatedPosts)
        comments = PostCollectUtils.applyCollectUpdatesToPostsList(comments, mutationViewModel.collectUpdatedPosts)
    }

    fun applyCommentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // associateBy keeps the last update for a repeated postId; only the posts list is updated,
        // and comments stay as they are.
        val updates = mutationViewModel.commentUpdatedPosts.associateBy { it.postId }
        posts = PostCommentUtils.applyCommentUpdatesToProfileItem(posts, updates)
    }
}
