/*
 * Holds the post detail screen's state on top of BasePostViewModel: the current post, its family
 * list for the pager, per-post comment pages, reply input, the long-press dialog and the remix
 * panel. initializeCurrentPost seeds and loads the family list. updateCurrentPageIndex then
 * follows pager moves and resets reply state. Comment state lives in PostPageState objects created
 * lazily per post id. Local changes are recorded in MutationViewModel, and the applyXFromShared
 * methods merge recorded changes into relatedPosts, currentPost and loaded comments.
 */
package com.synelor.ducduc.ui.screens.post.detail

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PostState
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.CommentListRequest
import com.synelor.ducduc.network.request.LikeCommentRequest
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.request.QueryFamilyPostsRequest
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.screens.post.comment.CommentReplyType
import com.synelor.ducduc.ui.screens.post.comment.CommitCommentStatus
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.UserFollowUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Log tag for this view model.
 */
private const val TAG = "PostDetailViewModel"
/**
 * Page size for both root comment pages and reply pages.
 */
private const val COMMENT_PAGE_SIZE = 20
/**
 * Page size for each request of family posts.
 */
private const val FAMILY_PAGE_SIZE = 20

/**
 * 帖子详情页：当前帖子与同家族帖子、评论分页与回复输入、二创（同款 / GIF / 再创作）面板的状态。
 */
@HiltViewModel
class PostDetailViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils,
    private val savedStateHandle: SavedStateHandle,
    val mutationViewModel: MutationViewModel,
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster) {

    /** 页面正在展示的帖子 uid，保存在 SavedStateHandle 中 */
    val postId: String? get() = savedStateHandle["postId"]

    /**
     * Writes only when the uid differs, so repeating the same uid leaves the saved state
     * untouched.
     */
    fun setPostId(uid: String) {
        if (savedStateHandle.get<String>("postId") != uid) {
            savedStateHandle["postId"] = uid
        }
    }

    /** 页面首次组合时恢复该帖子离开时缓存的预览项（只在进入时，离开的页面不恢复） */
    var needRestore by mutableStateOf(true)

    // ---- 当前帖子与同家族帖子 ----
    var totalPostsNum by mutableStateOf(0)
        /**
         * Set only by loadFamilyPosts.
         */
        private set
    var hasMorePosts by mutableStateOf(false)
        private set
    var isLoadingMoreRelatedPosts by mutableStateOf(false)
        private set
    /**
     * A null cursor asks for the first family page. It is updated after each successful family
     * load and is never reset in this class.
     */
    private var familyCursor: Long? = null

    /**
     * Flags the pager read and write. isChangingPost is cleared by updateCurrentPageIndex whenever
     * the index is in range.
     */
    var isForkBoxCollapsed by mutableStateOf(false)
    var isChangingPost by mutableStateOf(false)

    /** 家族栏收起时向上移出的距离（px） */
    val maxForkBoxOffset = 200f

    /**
     * Set by the screen to request scrolling to the comments.
     */
    var autoScrollToCommentArea by mutableStateOf(false)

    /** 评论图片上传器，由页面在进入时创建 */
    var imageUploader: CosImageUploader? = null

    /** 最近一次成功点赞，封面据此播放点赞动画 */
    var likeEmojiPaylod by mutableStateOf<LikeEmojiPayload?>(null)
        /**
         * Set only by the likePostOrComment override.
         */
        private set

    /**
     * 取共享的当前帖子（没有时用已有的 currentPost），放到同家族列表的第一位，再加载服务端最新详情与同家族帖子。
     */
    suspend fun initializeCurrentPost(sharedViewModel: SharedViewModel, pagerState: PagerState) {
        // Prefers the post held by the shared view model, then any current post already here, and
        // does nothing if both are null.
        val post = sharedViewModel.currentPost ?: currentPost ?: return
        currentPost = post
        // The list is seeded only when this post is absent, so coming back keeps an already loaded
        // family list.
        if (relatedPosts.none { it.uid == post.uid }) {
            relatedPosts = listOf(post)
        }
        // Creates the page state now, using the comment count the post already carries.
        getPageState(post.uid)

        val detail = withContext(Dispatchers.IO) { postsRepository.getPostDetail(post.uid) }
        // The detail is applied only if currentPost is still the same post. The user may have
        // paged away while the request ran.
        if (detail != null && currentPost?.uid == detail.uid) {
            currentPost = detail
            relatedPosts = relatedPosts.map { if (it.uid == detail.uid) detail else it }
            // Overwrites the cached comment count with the server's number from the fresh detail.
            getPageState(detail.uid).commentNum = detail.commentNumber
        }

        // A post with no familyId is treated as its own family root.
        loadFamilyPosts(post.familyId ?: post.uid, post.uid)
        // loadFamilyPosts puts the current post first, so this is normally 0. The pager is moved
        // only if it shows another page.
        val index = relatedPosts.indexOfFirst { it.uid == currentPost?.uid }
        if (index >= 0 && index != pagerState.currentPage) {
            pagerState.scrollToPage(index)
        }
    }

    /** 同家族帖子：主帖在前，其后为二创帖；当前帖子始终保留在原位 */
    private suspend fun loadFamilyPosts(familyId: String, currentUid: String) {
        // A call while a load is running returns at once. The flag is reset in finally, so a null
        // response or an exception still clears it.
        if (isLoadingMoreRelatedPosts) return
        isLoadingMoreRelatedPosts = true
        try {
            val response = withContext(Dispatchers.IO) {
                postsRepository.queryFamilyPosts(QueryFamilyPostsRequest(familyId, familyCursor, FAMILY_PAGE_SIZE))
            } ?: return
            val current = relatedPosts.firstOrNull { it.uid == currentUid }
            // The root post, when present, comes before the page's list.
            val loaded = listOfNotNull(response.root) + response.list
            // Keeps the existing order and appends only unseen uids. Existing [B] with loaded [A
            // root, B, C] gives [B, A, C].
            val merged = (relatedPosts + loaded.filter { loadedPost -> relatedPosts.none { it.uid == loadedPost.uid } })
            // 当前帖子保持在第一位，翻页器的初始页仍指向它
            relatedPosts = listOfNotNull(current) + merged.filter { it.uid != currentUid }
            familyCursor = response.cursor
            hasMorePosts = response.more
            // The root is counted on top of total: total 5 with a root gives 6.
            totalPostsNum = response.total + (if (response.root != null) 1 else 0)
        } finally {
            isLoadingMoreRelatedPosts = false
        }
    }

    /**
     * An out-of-range index is ignored. Reply state is cleared only when the page really shows a
     * different post.
     */
    fun updateCurrentPageIndex(index: Int) {
        val post = relatedPosts.getOrNull(index) ?: return
        if (currentPost?.uid != post.uid) {
            currentPost = post
            clearCommentState()
        }
        isChangingPost = false
    }

    /**
     * Runs the exposure request on the IO dispatcher.
     */
    suspend fun exposurePost(uid: String) {
        withContext(Dispatchers.IO) { postsRepository.exposurePost(uid) }
    }

    /**
     * 收藏 / 取消收藏；成功时记录到 MutationViewModel，其它页面据此同步。失败返回 null。
     */
    suspend fun collectPost(uid: String, collect: Boolean, mutationViewModel: MutationViewModel): Boolean? {
        // collect false sends cancel = true.
        val result = withContext(Dispatchers.IO) {
            postsRepository.collectPost(PostsCollectRequest(uid, GlobalHolder.interfaceVersion, cancel = !collect))
        }
        // Only a true result is recorded; false and null are returned to the caller with nothing
        // recorded.
        if (result == true) {
            mutationViewModel.recordPostCollectUpdate(uid, collect)
            mutationViewModel.recordPostAction(uid, PostAction.TOGGLE_COLLECT)
        }
        return result
    }

    override suspend fun likePostOrComment(
        uid: String?,
        entryPostId: String?,
        currLikeNum: Int,
        isLike: Boolean,
        onLikeResult: ((isLike: Boolean, likeNum: Long) -> Unit)?,
        mutationViewModel: MutationViewModel?,
        isTypeComment: Boolean,
        parentPostId: String?
    ) {
        // Wraps the caller's callback. A successful like on a post, not a comment and not an
        // unlike, also sets the payload that triggers the cover animation.
        super.likePostOrComment(uid, entryPostId, currLikeNum, isLike, { liked, likeNum ->
            if (liked && !isTypeComment && uid != null) {
                likeEmojiPaylod = LikeEmojiPayload(uid, "Like")
            }
            onLikeResult?.invoke(liked, likeNum)
        }, mutationViewModel, isTypeComment, parentPostId)
    }

    // ---- 来自 MutationViewModel 的变更 ----
    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Content updates are keyed by post uid.
        val updates = mutationViewModel.contentUpdatedPosts
        if (updates.isEmpty()) return
        relatedPosts = PostContentUtils.applyContentUpdatesToList(relatedPosts, updates)
        // currentPost is patched separately from relatedPosts, because it is held in its own
        // field.
        currentPost?.let { post ->
            updates[post.uid]?.let { currentPost = PostContentUtils.updatePostText(post, it) }
        }
    }

    /**
     * Follow changes are applied to every post in the family list and to the current post.
     */
    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
        val updates = mutationViewModel.followUpdatedUsers
        if (updates.isEmpty()) return
        relatedPosts = UserFollowUtils.applyFollowUpdatesToPostsList(relatedPosts, updates)
        currentPost?.let { currentPost = UserFollowUtils.applyFollowUpdatesToPost(it, updates) }
    }

    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
        val post = currentPost ?: return
        // Only the current post's collected flag is refreshed here; relatedPosts is left as is.
        mutationViewModel.collectUpdatedPosts.find { it.postId == post.uid }?.let { update ->
            currentPost = post.copy(state = (post.state ?: PostState()).copy(collected = update.isCollected))
        }
    }

    /** 点赞变更同时作用于同家族帖子和已加载的评论 */
    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // The update map is keyed by uid and then by like type. Comments read only the "Like"
        // entry.
        val updates = mutationViewModel.likeUpdatedPosts
        if (updates.isEmpty()) return
        relatedPosts = PostLikeUtils.applyLikeUpdatesToList(relatedPosts, updates)
        // Applied to every cached page state, so comments of posts paged away from also stay in
        // sync.
        pageStates.values.forEach { state ->
            state.updateComments { comment ->
                updates[comment.uid]?.get("Like")?.let { info ->
                    comment.copy(
                        likeNumber = info.likeCount.toInt(),
                        isLiked = info.isLiked,
                        state = (comment.state ?: PostState()).copy(liked = info.isLiked)
                    )
                } ?: comment
            }
        }
    }

    // ---- 评论分页 ----
    private val pageStates = mutableMapOf<String, PostPageState>()
    /**
     * One scroll position per post id, created on first request and kept for the view model's
     * lifetime.
     */
    private val contentScrollPositions = mutableMapOf<String, ScrollPosition>()

    /**
     * The initial comment count is read only when the state is first created. Later counts arrive
     * through commentNum writes.
     */
    fun getPageState(postId: String): PostPageState = pageStates.getOrPut(postId) {
        val post = if (currentPost?.uid == postId) currentPost else relatedPosts.find { it.uid == postId }
        PostPageState(postId, post?.commentNumber ?: 0)
    }

    fun getPostContentScrollPosition(postId: String): ScrollPosition =
        contentScrollPositions.getOrPut(postId) { ScrollPosition() }

    /** refresh 为 true 时从第一页重新加载，并丢弃本次发出的评论（服务端列表已包含它们） */
    suspend fun loadRootComments(postId: String, refresh: Boolean) {
        val state = getPageState(postId)
        // A running load blocks any new call. When nothing more is left only a refresh may go on,
        // since refresh skips the hasMore check.
        if (state.isLoadingMoreRootComments) return
        if (!refresh && !state.hasMoreRootComments) return
        state.isLoadingMoreRootComments = true
        try {
            // A refresh starts from the first page with a null cursor.
            val cursor = if (refresh) null else state.rootCommentsCursor
            val response = withContext(Dispatchers.IO) {
                postsRepository.getComments(CommentListRequest(postId, cursor, COMMENT_PAGE_SIZE))
            } ?: return
            // A refresh replaces the whole list and drops locally added comments.
            if (refresh) {
                state.newAddedComments = emptyList()
                state.rootComments = response.list
            } else {
                // Filters out comments already shown, including the user's own new ones, so a
                // later page cannot show them twice.
                val known = (state.rootComments + state.newAddedComments).map { it.uid }.toSet()
                state.rootComments = state.rootComments + response.list.filter { it.uid !in known }
            }
            state.rootCommentsCursor = response.cursor
            state.hasMoreRootComments = response.more
            // Never shows fewer than the comments on screen. Server total 3 with 2 loaded and 2
            // new gives 4.
            state.commentNum = maxOf(response.total, state.rootComments.size + state.newAddedComments.size)
        } finally {
            state.isLoadingMoreRootComments = false
        }
    }

    /**
     * Next page of root comments without a refresh.
     */
    suspend fun loadMoreComments(postId: String) {
        loadRootComments(postId, false)
    }

    /** 加载一级评论 commentUid 的全部回复，替换它已有的 children */
    suspend fun loadChildComments(postId: String, commentUid: String) {
        // Fetches replies by using the root comment's uid as the list parent, across pages. The
        // loop stops when more is false or a page comes back empty. A failed request stops it and
        // keeps what was gathered.
        val replies = ArrayList<CommentModel>()
        var cursor: Long? = null
        do {
            val response = withContext(Dispatchers.IO) {
                postsRepository.getComments(CommentListRequest(commentUid, cursor, COMMENT_PAGE_SIZE))
            } ?: break
            // Removes replies already gathered from earlier pages.
            replies += response.list.filter { reply -> replies.none { it.uid == reply.uid } }
            cursor = response.cursor
        } while (response.more && response.list.isNotEmpty())
        // With no replies, the root's existing children stay untouched.
        if (replies.isEmpty()) return
        // 服务端按最新在前返回，展示时按时间先后
        val ordered = replies.sortedBy { it.createTime }
        // Replaces the children of the matching root. childrenNumber never drops below its earlier
        // value here.
        getPageState(postId).updateComments { comment ->
            if (comment.uid == commentUid) {
                comment.copy(children = ordered, childrenNumber = maxOf(comment.childrenNumber, ordered.size))
            } else comment
        }
    }

    /** 评论点赞：成功后用服务端返回的评论更新页内数据 */
    suspend fun likeComment(postId: String, comment: CommentModel, isLike: Boolean): Boolean {
        // A null response returns false and changes nothing locally.
        val updated = withContext(Dispatchers.IO) {
            postsRepository.likeComment(LikeCommentRequest(comment.uid, cancel = !isLike))
        } ?: return false
        getPageState(postId).updateComments {
            // Only the liked comment is replaced; its count, flag and state come from the server's
            // copy.
            if (it.uid == comment.uid) it.copy(likeNumber = updated.likeNumber, isLiked = updated.isLiked, state = updated.state) else it
        }
        // Recording the change lets applyLikeUpdatesFromShared and other holders of this comment
        // pick it up.
        mutationViewModel.recordPostLikeUpdate(comment.uid, "Like", updated.isLiked, updated.likeNumber.toLong())
        return true
    }

    /** 删除评论：一级评论从列表移除，回复从所属一级评论的 children 移除 */
    suspend fun deleteComment(comment: CommentModel, isRootComment: Boolean): Boolean {
        // Uses the current post, then the saved post id; with neither it returns false before any
        // request.
        val uid = currentPost?.uid ?: postId ?: return false
        val success = withContext(Dispatchers.IO) { postsRepository.deleteComment(comment.uid) }
        // On failure a toast is shown and local lists stay unchanged.
        if (!success) {
            toaster.toast(R.string.delete_failure)
            return false
        }
        val state = getPageState(uid)
        // A root comment is removed from both lists. The count drops by one, never below 0, and is
        // passed to updateCommentCount.
        if (isRootComment) {
            state.rootComments = state.rootComments.filter { it.uid != comment.uid }
            state.newAddedComments = state.newAddedComments.filter { it.uid != comment.uid }
            state.commentNum = (state.commentNum - 1).coerceAtLeast(0)
            updateCommentCount(uid, state.commentNum)
        } else {
            // A reply is removed only from the root that lists it. Both of that root's counters
            // drop by one, never below 0. The post's comment count stays unchanged.
            state.updateComments { root ->
                val children = root.children
                if (children != null && children.any { it.uid == comment.uid }) {
                    root.copy(
                        children = children.filter { it.uid != comment.uid },
                        childrenNumber = (root.childrenNumber - 1).coerceAtLeast(0),
                        replyNumber = (root.replyNumber - 1).coerceAtLeast(0)
                    )
                } else root
            }
        }
        toaster.toast(R.string.delete_success)
        return true
    }

    /**
     * Updates currentPost only when it is that post. The count is recorded for the other screens
     * in either case.
     */
    private fun updateCommentCount(postId: String, count: Int) {
        currentPost?.takeIf { it.uid == postId }?.let {
            currentPost = it.copy(commentNumber = count, commentCount = count.toLong())
        }
        mutationViewModel.recordPostCommentUpdate(postId, count.toLong())
    }

    // ---- 长按评论的复制 / 删除弹窗 ----
    var isShowDeletCopyDialog by mutableStateOf(false)
        private set

    /** 长按的评论，以及它是否为一级评论 */
    var longClickCommentObj by mutableStateOf<Pair<CommentModel?, Boolean>>(null to false)
        private set

    /**
     * Stores the comment together with its root flag, then opens the dialog.
     */
    fun showDeleteCopyDialog(comment: CommentModel, isParentNode: Boolean) {
        longClickCommentObj = comment to isParentNode
        isShowDeletCopyDialog = true
    }

    /**
     * Closes the dialog and clears the stored comment.
     */
    fun hideDeleteCopyDialog() {
        isShowDeletCopyDialog = false
        longClickCommentObj = null to false
    }

    // ---- 回复输入 ----
    var replyToCommentObj by mutableStateOf<CommentModel?>(null)
    var replyToPostObj by mutableStateOf<PostModel?>(null)

    /** 回复链最上层的一级评论 */
    var replyEntryCommentObj by mutableStateOf<CommentModel?>(null)
        private set
    var replyType by mutableStateOf(CommentReplyType.ReplyRoot)
        private set

    var newMessage by mutableStateOf("")
    var commentImageUri by mutableStateOf<Uri?>(null)
    var useMagicRabbit by mutableStateOf(false)
    var hasBeenViewed by mutableStateOf(false)
    var commitCommentStatus by mutableStateOf(CommitCommentStatus.None)

    /** 回复帖子本身；null 取消 */
    fun setReplyToPost(postId: String?) {
        // null clears only replyToPostObj and leaves the other reply fields unchanged.
        if (postId == null) {
            replyToPostObj = null
            return
        }
        // The elvis belongs to the else branch, so a post not found in relatedPosts falls back to
        // currentPost.
        replyToPostObj = if (currentPost?.uid == postId) currentPost else relatedPosts.find { it.uid == postId } ?: currentPost
        replyToCommentObj = null
        replyEntryCommentObj = null
        replyType = CommentReplyType.ReplyRoot
        // replyToCommentObj is null now, so the draft is restored under the post's key.
        retoreInputBarWhenCommentClick()
    }

    /**
     * 回复评论；entryComment 为回复所在的一级评论，回复一级评论时为 null。comment 为 null 时取消。
     */
    fun setReplyToComment(comment: CommentModel?, entryComment: CommentModel? = null) {
        // Setting null clears the entry comment and type but leaves replyToPostObj as it was.
        replyToCommentObj = comment
        if (comment == null) {
            replyEntryCommentObj = null
            replyType = CommentReplyType.ReplyRoot
            return
        }
        replyToPostObj = null
        // With no entry comment, the replied comment is its own root.
        replyEntryCommentObj = entryComment ?: comment
        // Replying to child C under root R with entryComment R gives ReplyChild. Replying to R
        // with entry R or null gives ReplyRoot.
        replyType = if (entryComment == null || entryComment.uid == comment.uid) CommentReplyType.ReplyRoot else CommentReplyType.ReplyChild
        // Runs after replyToCommentObj is set, so the draft is loaded under the comment's uid.
        retoreInputBarWhenCommentClick()
    }

    /** 当前输入草稿的缓存键：回复评论时为该评论，否则为帖子 */
    private val inputTextKey: String?
        get() = replyToCommentObj?.uid ?: currentPost?.uid ?: postId

    /** 恢复当前回复对象的输入草稿 */
    fun retoreInputBarWhenCommentClick() {
        // Without any key, the current text stays.
        val key = inputTextKey ?: return
        newMessage = PageCacheManager.PostDetail.getInputText(key) ?: ""
    }

    /**
     * Stored under the same key that retoreInputBarWhenCommentClick reads.
     */
    fun cacheInputText(text: String) {
        inputTextKey?.let { PageCacheManager.PostDetail.cacheInputText(it, text) }
    }

    /**
     * Resets reply target, text, image and the magic option. Cached drafts and commitCommentStatus
     * are left as they are.
     */
    fun clearCommentState() {
        replyToCommentObj = null
        replyToPostObj = null
        replyEntryCommentObj = null
        replyType = CommentReplyType.ReplyRoot
        newMessage = ""
        commentImageUri = null
        useMagicRabbit = false
    }

    /**
     * 发送评论或回复。成功时把新评论放进页内（一级评论放在最前，回复放进所属一级评论），评论数加一。
     */
    suspend fun commitComment(request: PushPostOrCommentRequest, isReply: Boolean, replyType: CommentReplyType) {
        // A null result or a missing post uid both set Fail, and the text and image are kept for
        // another try.
        val uid = currentPost?.uid ?: postId
        val comment = withContext(Dispatchers.IO) { postsRepository.commitComment(request) }
        if (comment == null || uid == null) {
            commitCommentStatus = CommitCommentStatus.Fail
            return
        }
        val state = getPageState(uid)
        if (isReply) {
            // For ReplyRoot the replied comment is itself the root. For ReplyChild the reply is
            // added under the entry comment. The parameter shadows the replyType property.
            val rootUid = if (replyType == CommentReplyType.ReplyRoot) replyToCommentObj?.uid else replyEntryCommentObj?.uid
            // The server's parentId is kept; the root uid fills it only when it is null.
            val reply = comment.copy(parentId = comment.parentId ?: rootUid)
            // The root may sit in either list, so both are updated.
            state.rootComments = state.rootComments.map { addReply(it, rootUid, reply) }
            state.newAddedComments = state.newAddedComments.map { addReply(it, rootUid, reply) }
        } else {
            // A new root comment goes first in newAddedComments. Only root comments raise the
            // post's count; replies do not.
            state.newAddedComments = listOf(comment) + state.newAddedComments
            state.commentNum += 1
            updateCommentCount(uid, state.commentNum)
        }
        Log.d(TAG, "comment committed: ${comment.uid} reply=$isReply")
        newMessage = ""
        commentImageUri = null
        // Success clears text and image before reporting success.
        commitCommentStatus = CommitCommentStatus.Success
    }

    /**
     * Returns the root unchanged unless its uid matches.
     */
    private fun addReply(root: CommentModel, rootUid: String?, reply: CommentModel): CommentModel {
        if (root.uid != rootUid) return root
        return root.copy(
            children = (root.children ?: emptyList()) + reply,
            childrenNumber = root.childrenNumber + 1,
            replyNumber = root.replyNumber + 1
        )
    }

    // ---- 二创面板 ----
    /** 二创的来源帖子 */
    var aiMagicPost by mutableStateOf<PostModel?>(null)
        private set

    /** 二创选中的图片元素 */
    var aiMagicPostElement by mutableStateOf<PostElement?>(null)
        private set

    /** 做同款面板编辑中的元素（模板与素材） */
    var selectedRemixPostElement by mutableStateOf<PostElement?>(null)
    /**
     * Ratio and mode stay null until chosen and are reset whenever a new element is picked.
     */
    var selectedRemixGenerateRatio by mutableStateOf<String?>(null)
    var selectedRemixGenerateMode by mutableStateOf<String?>(null)

    /** 用户选的比例，没有时用模板默认比例 */
    val currentTemplateRatio: String?
        get() = selectedRemixGenerateRatio ?: selectedRemixPostElement?.template?.defaultRatio

    /**
     * The state is private, so the template changes only through setSelectedGifTemplate.
     */
    private val selectedGifTemplateState = mutableStateOf<Template?>(null)
    val selectedGifTemplate: Template? get() = selectedGifTemplateState.value

    fun setSelectedGifTemplate(template: Template?) {
        selectedGifTemplateState.value = template
    }

    /** 元素只有一个时直接选中它 */
    fun updateAiMagicPost(post: PostModel) {
        aiMagicPost = post
        // Auto-selects only when there is exactly one element. With none or several,
        // aiMagicPostElement keeps its earlier value.
        post.elements?.singleOrNull()?.let { updateAiMagicPostElement(it) }
    }

    fun updateAiMagicPostElement(element: PostElement) {
        aiMagicPostElement = element
        // The materials go into a new list, so list edits in the remix panel do not change the
        // element's original list.
        selectedRemixPostElement = element.copy(materials = element.materials?.toMutableList())
        // Clearing the user's ratio makes currentTemplateRatio fall back to the template's
        // default.
        selectedRemixGenerateRatio = null
        selectedRemixGenerateMode = null
        // A new element unlocks generation in both tabs.
        unlockAIGenerateButton(0)
        unlockAIGenerateButton(1)
    }

    /** 按面板标签页记录的生成按钮锁：first 是否锁定，second 锁定提示的字符串资源 */
    var aiGenerateButtonLockStatus by mutableStateOf<Map<Int, Pair<Boolean, Int>>>(emptyMap())
        private set

    /**
     * Adds unlocked entries for tabs 0 and 1 only when the map is still empty.
     */
    fun initAIButtonLockStatusIfNeed() {
        if (aiGenerateButtonLockStatus.isEmpty()) {
            aiGenerateButtonLockStatus = mapOf(0 to (false to 0), 1 to (false to 0))
        }
    }

    /** 提交后锁定，输入不变时不能重复生成 */
    fun lockAIGenerateButton(tabIndex: Int, tipsRes: Int) {
        // Adding the pair replaces any existing entry for that tab.
        aiGenerateButtonLockStatus = aiGenerateButtonLockStatus + (tabIndex to (true to tipsRes))
    }

    fun unlockAIGenerateButton(tabIndex: Int) {
        // Writes only when the tab is locked, so an unlocked or missing tab causes no state
        // change.
        if (aiGenerateButtonLockStatus[tabIndex]?.first == true) {
            aiGenerateButtonLockStatus = aiGenerateButtonLockStatus + (tabIndex to (false to 0))
        }
    }

    /** 素材输入栏提交的文字：first 为组件名，second 为文字；面板应用后重置 */
    var materialInputBarTextValue by mutableStateOf<Pair<String?, String?>>(null to null)
        private set

    fun updateMaterialInputBarTextValue(componentText: String?, textValue: String?) {
        // New material text counts as changed input and unlocks tab 0.
        materialInputBarTextValue = componentText to textValue
        unlockAIGenerateButton(0)
    }

    fun resetMaterialInputBarTextValue() {
        // Called once the panel has applied the submitted text.
        materialInputBarTextValue = null to null
    }
}
