/*
 * State and loading logic for the signed-in user's profile. It holds five cursor-paged lists
 * (works, generated assets, comments, collects, topic collects) plus drafts and activities, all as
 * Compose state that screens read directly. Every list follows the same cycle. refreshTab raises a
 * per-tab fetching flag and loads page one with a null cursor. Scroll-to-bottom calls load the
 * next page from the stored cursor, and a page shorter than PAGE_SIZE ends paging. Likes, deletes
 * and updates from MutationViewModel are applied by assigning new lists. Local comments not yet on
 * the server are filtered out of the server comment list.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.AssetPageRequest
import com.synelor.ducduc.network.request.DraftListRequest
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.UserProfileNumberResponse
import com.synelor.ducduc.repository.AssetRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.utils.update.PostCollectUtils
import com.synelor.ducduc.ui.utils.update.PostCommentUtils
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.UserFollowUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Page size for every list request. A page with fewer items than this sets the matching hasMore
 * flag to false; for example, 20 asked and 13 returned ends paging.
 */
private const val PAGE_SIZE = 20

/** 个人主页发出的意图 */
sealed class ProfileScreenIntent {
    /**
     * A page of 1 or less reloads drafts from the start. A higher page continues from the minId of
     * the last response.
     */
    data class LoadDraftList(val page: Int) : ProfileScreenIntent()
}

/**
 * 我的主页：作品（0）、生成（1）、评论（2）、收藏（3）、收藏的话题（4）五个标签页，
 * 以及素材管理（生成页的排序、筛选、多选）和草稿。
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    private val assetRepository: AssetRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : ProfileBaseViewModel(postsRepository, usersRepository, toaster, shareUtils) {

    /**
     * This view model is an app-wide singleton, so work started here without a caller's scope
     * runs in its own scope rather than in viewModelScope, which a destroyed screen would cancel.
     */
    private val workScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * The tab this model treats as current. isFetching and onClickLike use it, and only switchTab
     * and selectTab change it.
     */
    var selectedTabIndex by mutableIntStateOf(0)
        private set

    /** 个人页顶部（资料 + 标签栏）的高度，标签内容从它下方开始 */
    var tabRowHeightPx by mutableIntStateOf(0)

    /**
     * Server counts per tab. It stays null until getUserProfileNumber first succeeds, and until
     * then the tab bar falls back to list lengths.
     */
    var profileNumberInfo by mutableStateOf<UserProfileNumberResponse?>(null)
        private set

    // ---- 列表 ----
    var postNews by mutableStateOf<List<PostModel>>(emptyList())
    /**
     * Generated assets (tab 1). Only getPosts assigns it, and it replaces the list on refresh or
     * appends on load-more.
     */
    var creations by mutableStateOf<List<PostElement>>(emptyList())
        private set
    var comments by mutableStateOf<List<PostModel>>(emptyList())
    var collects by mutableStateOf<List<PostModel>>(emptyList())
    var topicCollects by mutableStateOf<List<TopicModel>>(emptyList())
        private set
    var drafts by mutableStateOf<List<PostModel>>(emptyList())
        private set
    var activities by mutableStateOf<List<PlayActivityInvitation>>(emptyList())
        private set
    var curSelectedActivity by mutableStateOf<PlayActivityInvitation?>(null)

    /** 尚未发到服务端的本地评论（AI 评论生成中） */
    private var localComments by mutableStateOf<List<PostModel>>(emptyList())

    /**
     * Cursor from the last page of each list. Null requests the first page.
     */
    private var postNewsCursor: Long? = null
    private var creationsCursor: Long? = null
    /**
     * This counter goes up on each refresh of the generated list. A response whose generation no
     * longer matches is dropped, so an older page that arrives late cannot overwrite a newer sort
     * or filter.
     */
    private var creationsGeneration = 0
    private var commentsCursor: Long? = null
    private var collectsCursor: Long? = null
    private var topicCollectsCursor: Long? = null

    // ---- 下拉刷新中 ----
    var fetchingPostNews by mutableStateOf(false)
    /**
     * fetchingPosts belongs to the generated tab (1), as do isLoadingMorePosts and hasMorePosts;
     * fetchingPostNews is the works tab (0).
     */
    var fetchingPosts by mutableStateOf(false)
    var fetchingComments by mutableStateOf(false)
    var fetchingCollects by mutableStateOf(false)
    var fetchingTopicCollects by mutableStateOf(false)

    /**
     * Read-only aliases of the refresh flags above.
     */
    val isLoadingPostNews: Boolean get() = fetchingPostNews
    val isLoadingPosts: Boolean get() = fetchingPosts
    val isLoadingComments: Boolean get() = fetchingComments
    val isLoadingCollects: Boolean get() = fetchingCollects
    val isLoadingTopicCollect: Boolean get() = fetchingTopicCollects

    /** 当前标签页正在刷新 */
    val isFetching: Boolean
        get() = when (selectedTabIndex) {
            0 -> fetchingPostNews
            1 -> fetchingPosts
            2 -> fetchingComments
            3 -> fetchingCollects
            4 -> fetchingTopicCollects
            else -> false
        }

    // ---- 加载更多 ----
    var isLoadingMorePostNews by mutableStateOf(false)
        private set
    var isLoadingMorePosts by mutableStateOf(false)
        private set
    var isLoadingMoreComments by mutableStateOf(false)
        private set
    var isLoadingMoreCollects by mutableStateOf(false)
        private set
    var isLoadingMoreTopicCollect by mutableStateOf(false)
        private set

    /**
     * These flags start true so the first load-more call is allowed. Each successful response then
     * sets them.
     */
    var hasMorePostNews by mutableStateOf(true)
        private set
    var hasMorePosts by mutableStateOf(true)
        private set
    var hasMoreComments by mutableStateOf(true)
        private set
    var hasMoreCollects by mutableStateOf(true)
        private set
    var hasMoreTopicCollect by mutableStateOf(true)
        private set

    // ---- 切到对应标签页时需要刷新 ----
    var pendingRefreshPostNews by mutableStateOf(false)
    var pendingRefreshPosts by mutableStateOf(false)
    var pendingRefreshComments by mutableStateOf(false)
    var pendingRefreshCollects by mutableStateOf(false)
    /**
     * loadDrafts clears this flag after each draft response. The other pending flags are not
     * changed in this class.
     */
    var pendingRefreshDrafts by mutableStateOf(false)

    /** 已处理过的删除记录 */
    var deletedUids = listOf<String>()

    // ---- 素材管理 ----
    var isShowAssetFilter by mutableStateOf(false)
    var isShowAssetManager by mutableStateOf(false)
    /** "desc" 最新在前，"asc" 最早在前 */
    var assetSortDirection by mutableStateOf("desc")
    /** 勾选中的素材类型：image / gif / video，空表示全部 */
    val assetFilterType: SnapshotStateList<String> = mutableStateListOf()
    /**
     * These are the types sent with asset requests. assetFilterType is the editable selection and
     * reaches requests only when setAssetFilterType copies it here.
     */
    private var appliedAssetTypes: List<String> = emptyList()
    /**
     * Ids of assets chosen in multi-select. getPostElements clears them before the generated list
     * is reloaded.
     */
    val selectAssetIds: SnapshotStateList<String> = mutableStateListOf()

    /**
     * The request runs on IO. A null response keeps the previous counts.
     */
    suspend fun getUserProfileNumber(userId: String) {
        withContext(Dispatchers.IO) {
            usersRepository.getUserProfileNumber(userId)?.let { profileNumberInfo = it }
        }
    }

    /**
     * The tab is loaded only when refresh is asked for or its list is still empty. Switching back
     * to a tab that already has data does not reload it.
     */
    fun switchTab(index: Int, userId: String, refresh: Boolean = false, coroutineScope: CoroutineScope) {
        selectedTabIndex = index
        val empty = when (index) {
            0 -> postNews.isEmpty()
            1 -> creations.isEmpty()
            2 -> comments.isEmpty()
            3 -> collects.isEmpty()
            4 -> topicCollects.isEmpty()
            else -> false
        }
        // An index outside 0..4 is stored but never loads, because empty is false and refreshTab
        // matches nothing.
        if (refresh || empty) {
            refreshTab(index, userId, coroutineScope)
        }
    }

    /** A null tab (no pending request) does nothing. */
    fun selectTab(tabIndex: Int?, userId: String, coroutineScope: CoroutineScope) {
        tabIndex ?: return
        // Unlike switchTab, this always refreshes the chosen tab.
        selectedTabIndex = tabIndex
        refreshTab(tabIndex, userId, coroutineScope)
    }

    /**
     * The current tab and the counts are loaded as two separate coroutines in the caller's scope.
     */
    fun refresh(userId: String, coroutineScope: CoroutineScope) {
        refreshTab(selectedTabIndex, userId, coroutineScope)
        coroutineScope.launch { getUserProfileNumber(userId) }
    }

    /** 重新加载某个标签页的第一页，加载期间对应的 fetching 标志为 true */
    fun refreshTab(index: Int, userId: String, coroutineScope: CoroutineScope = workScope) {
        // The default is workScope, so a refresh started without a caller's scope keeps running
        // after the screen that started it is gone.
        coroutineScope.launch {
            try {
                when (index) {
                    0 -> { fetchingPostNews = true; getPostNews(userId, true) }
                    1 -> { fetchingPosts = true; getPosts(userId, true) }
                    2 -> { fetchingComments = true; getComments(userId, true) }
                    3 -> { fetchingCollects = true; getCollects(true) }
                    4 -> { fetchingTopicCollects = true; getTopicCollects(true) }
                }
            } finally {
                // The flag is cleared in finally, so a failed or cancelled load still turns
                // swiping back on.
                when (index) {
                    0 -> fetchingPostNews = false
                    1 -> fetchingPosts = false
                    2 -> fetchingComments = false
                    3 -> fetchingCollects = false
                    4 -> fetchingTopicCollects = false
                }
            }
        }
    }

    /** 我的作品：refresh 时从头加载，否则加载下一页 */
    suspend fun getPostNews(userId: String?, refresh: Boolean = false) {
        // For works, a refresh is also skipped while any page is still loading. For example, a
        // refresh that arrives during a load-more does nothing.
        if (isLoadingMorePostNews || (!refresh && !hasMorePostNews)) return
        isLoadingMorePostNews = true
        try {
            val cursor = if (refresh) null else postNewsCursor
            // A null response returns early. The list and cursor stay unchanged, and finally still
            // clears the loading flag.
            val response = withContext(Dispatchers.IO) {
                postsRepository.getMyPostsList(MyPostListRequest(PAGE_SIZE, cursor))
            } ?: return
            // Appending drops uids already in the list, so a page that overlaps the previous one
            // adds only new posts.
            postNews = if (refresh) response.list else appendNew(postNews, response.list)
            postNewsCursor = response.cursor
            // This decision looks only at page length; the works response carries no total check
            // here.
            hasMorePostNews = response.list.size >= PAGE_SIZE
        } finally {
            isLoadingMorePostNews = false
        }
    }

    /** 我的生成（素材），按当前排序与类型筛选 */
    suspend fun getPosts(userId: String?, refresh: Boolean = false) {
        // Here a refresh is not blocked by a load that is already running. The generation counter
        // decides which result is kept.
        if (!refresh && (isLoadingMorePosts || !hasMorePosts)) return
        // Example: a load-more at generation 3 is running when the filter changes. The refresh
        // makes the generation 4, so the late load-more result is discarded below, and its finally
        // leaves the loading flag to the refresh.
        val generation = if (refresh) ++creationsGeneration else creationsGeneration
        isLoadingMorePosts = true
        try {
            val cursor = if (refresh) null else creationsCursor
            val response = withContext(Dispatchers.IO) {
                assetRepository.getAssetList(
                    AssetPageRequest(userId, PAGE_SIZE, cursor, assetSortDirection, appliedAssetTypes)
                )
            } ?: return
            // This check comes after the network call, because the sort or filter may have changed
            // while the call was running.
            if (generation != creationsGeneration) return
            // Generated pages are concatenated without removing duplicate uids, unlike the post
            // lists.
            creations = if (refresh) response.list else creations + response.list
            creationsCursor = response.cursor
            hasMorePosts = response.list.size >= PAGE_SIZE
        } finally {
            if (generation == creationsGeneration) isLoadingMorePosts = false
        }
    }

    /** 排序或筛选变化后重新加载生成列表 */
    suspend fun getPostElements(userId: String?, refresh: Boolean) {
        // The selection refers to the old list, so it is cleared before the reload.
        selectAssetIds.clear()
        getPosts(userId, refresh)
    }

    suspend fun getComments(userId: String?, refresh: Boolean = false) {
        if (isLoadingMoreComments || (!refresh && !hasMoreComments)) return
        isLoadingMoreComments = true
        try {
            val cursor = if (refresh) null else commentsCursor
            val response = withContext(Dispatchers.IO) {
                postsRepository.getMyComments(MyPostListRequest(PAGE_SIZE, cursor))
            } ?: return
            // Local comments are removed from every server page, on refresh and on load-more. A
            // comment present in both lists is shown only once.
            comments = withoutLocal(if (refresh) response.list else appendNew(comments, response.list))
            commentsCursor = response.cursor
            hasMoreComments = response.list.size >= PAGE_SIZE
        } finally {
            isLoadingMoreComments = false
        }
    }

    suspend fun getCollects(refresh: Boolean = false) {
        if (isLoadingMoreCollects || (!refresh && !hasMoreCollects)) return
        isLoadingMoreCollects = true
        try {
            val cursor = if (refresh) null else collectsCursor
            val response = withContext(Dispatchers.IO) {
                postsRepository.getCollectList(MyPostListRequest(PAGE_SIZE, cursor))
            } ?: return
            collects = if (refresh) response.list else appendNew(collects, response.list)
            collectsCursor = response.cursor
            hasMoreCollects = response.list.size >= PAGE_SIZE
        } finally {
            isLoadingMoreCollects = false
        }
    }

    suspend fun getTopicCollects(refresh: Boolean = false) {
        if (isLoadingMoreTopicCollect || (!refresh && !hasMoreTopicCollect)) return
        isLoadingMoreTopicCollect = true
        try {
            val cursor = if (refresh) null else topicCollectsCursor
            val response = withContext(Dispatchers.IO) {
                postsRepository.getTopicCollects(MyPostListRequest(PAGE_SIZE, cursor))
            } ?: return
            // Topic uids are de-duplicated here directly, because appendNew only takes posts.
            val known = if (refresh) emptySet() else topicCollects.map { it.uid }.toSet()
            topicCollects = (if (refresh) emptyList() else topicCollects) + response.list.filter { it.uid !in known }
            topicCollectsCursor = response.cursor
            // Paging also stops once the list reaches the server's total. For example, 20 loaded
            // out of a total of 20 ends paging even though the page was full.
            hasMoreTopicCollect = response.list.size >= PAGE_SIZE && topicCollects.size < response.total
        } finally {
            isLoadingMoreTopicCollect = false
        }
    }

    /**
     * Keeps the current order and appends only uids not already in current. Duplicates inside the
     * new page itself are kept.
     */
    private fun appendNew(current: List<PostModel>, page: List<PostModel>): List<PostModel> {
        val known = current.map { it.uid }.toSet()
        return current + page.filter { it.uid !in known }
    }

    /**
     * When there are no local comments, the list is returned as it is, with no filter pass.
     */
    private fun withoutLocal(list: List<PostModel>): List<PostModel> {
        val localIds = localComments.map { it.uid }.toSet()
        return if (localIds.isEmpty()) list else list.filter { it.uid !in localIds }
    }

    fun onScrolledNearBottomTabNews(coroutineScope: CoroutineScope, sharedViewModel: SharedViewModel) {
        coroutineScope.launch { getPostNews(sharedViewModel.me?.userId) }
    }

    fun onScrolledNearBottomTabPosts(coroutineScope: CoroutineScope, sharedViewModel: SharedViewModel) {
        coroutineScope.launch { getPosts(sharedViewModel.me?.userId) }
    }

    fun onScrolledNearBottomTabComments(coroutineScope: CoroutineScope, sharedViewModel: SharedViewModel) {
        coroutineScope.launch { getComments(sharedViewModel.me?.userId) }
    }

    fun onScrolledNearBottomTabCollects(coroutineScope: CoroutineScope, sharedViewModel: SharedViewModel) {
        coroutineScope.launch { getCollects() }
    }

    fun onScrolledNearBottomTabTopicCollect(coroutineScope: CoroutineScope, sharedViewModel: SharedViewModel) {
        coroutineScope.launch { getTopicCollects() }
    }

    // ---- 本地评论 ----

    fun updateLocalComments(lists: List<PostModel>) {
        // Equality is checked first, so an equal list does not trigger a state write. A copy is
        // stored so later changes to the caller's list do not reach this state.
        if (lists != localComments) {
            localComments = lists.toList()
        }
    }

    /** 本地评论已在列表前部展示，服务端列表里的同一条去掉 */
    fun loadLocalCommentsToPostItems(lists: List<PostModel>) {
        updateLocalComments(lists)
        comments = withoutLocal(comments)
    }

    /** 评论列表（含本地评论）中某一条的最新内容 */
    fun getPostItem(uid: String, item: PostModel): Flow<PostModel> = snapshotFlow {
        (localComments + comments).firstOrNull { it.uid == uid } ?: item
    }

    /** 本地 AI 评论生成完成后替换其中一个元素 */
    fun updatePostElements(postUid: String, index: Int, newElement: PostElement) {
        // The post is returned unchanged when it has no elements or the index is out of range, so
        // a stale index is ignored.
        fun update(post: PostModel): PostModel {
            val elements = post.elements?.toMutableList() ?: return post
            if (index !in elements.indices) return post
            elements[index] = newElement
            return post.copy(elements = elements)
        }
        // Both lists are updated because the post may be in either the server list or the local
        // one.
        comments = comments.map { if (it.uid == postUid) update(it) else it }
        localComments = localComments.map { if (it.uid == postUid) update(it) else it }
    }

    // ---- 点赞 ----

    /** page 为标签页序号：0 作品、2 评论、3 收藏 */
    suspend fun likePost(postId: String, page: Int?, type: String? = "Like", mutationViewModel: MutationViewModel) {
        // A null type means a plain "Like".
        val likeType = type ?: "Like"
        val likes = withContext(Dispatchers.IO) {
            // This call always adds a like (revoke false) and sends curLikeNum as 0. A null
            // response skips all updates.
            postsRepository.likePost(PostsLikeRequest(postId = postId, revoke = false, type = likeType, curLikeNum = 0))
        } ?: return
        // The count for this like type is taken from the response and recorded in
        // MutationViewModel. It is then written into the list for the given tab; a page of 1, 4 or
        // null updates no profile list.
        val likeNum = PostLikeUtils.getLikeNumByType(likes, likeType)
        mutationViewModel.recordPostLikeUpdate(postId, likeType, true, likeNum)
        when (page) {
            0 -> postNews = PostLikeUtils.updatePostsList(postNews, postId, likeNum, likeType, true)
            2 -> comments = PostLikeUtils.updatePostsList(comments, postId, likeNum, likeType, true)
            3 -> collects = PostLikeUtils.updatePostsList(collects, postId, likeNum, likeType, true)
        }
    }

    suspend fun onClickLike(post: PostModel, index: Int, optionId: String?, mutationViewModel: MutationViewModel) {
        // The current tab chooses which list is updated, and optionId is passed on as the like
        // type.
        likePost(post.uid, selectedTabIndex, optionId, mutationViewModel)
    }

    fun updateLikeState(postId: String, likeCount: Long, isLiked: Boolean) {
        // All three post lists are updated because the same post can appear in more than one of
        // them.
        postNews = PostLikeUtils.updatePostsList(postNews, postId, likeCount, "Like", isLiked)
        comments = PostLikeUtils.updatePostsList(comments, postId, likeCount, "Like", isLiked)
        collects = PostLikeUtils.updatePostsList(collects, postId, likeCount, "Like", isLiked)
    }

    // ---- 删除 ----

    suspend fun deletePostNew(uid: String): Boolean {
        // On success, the post is removed from works and comments only.
        val success = withContext(Dispatchers.IO) { postsRepository.deletePostNew(uid) }
        if (success) {
            postNews = postNews.filter { it.uid != uid }
            comments = comments.filter { it.uid != uid }
        }
        return success
    }

    suspend fun deletePostNew(post: PostModel, mutationViewModel: MutationViewModel, sharedViewModel: SharedViewModel) {
        if (deletePostNew(post.uid)) {
            // The deletion is recorded in MutationViewModel only when it succeeds.
            mutationViewModel.recordPostAction(post.uid, PostAction.DELETE_POST)
            sharedViewModel.toast(R.string.delete_success)
        } else {
            sharedViewModel.toast(R.string.delete_failure)
        }
    }

    /** 删除草稿 */
    suspend fun deletePost(post: PostModel, mutationViewModel: MutationViewModel, sharedViewModel: SharedViewModel) {
        // Drafts use their own delete call and only change the drafts list.
        val success = withContext(Dispatchers.IO) { postsRepository.deletePost(post.uid) }
        if (success) {
            drafts = drafts.filter { it.uid != post.uid }
            mutationViewModel.recordPostAction(post.uid, PostAction.DELETE_DRAFT)
            sharedViewModel.toast(R.string.delete_success)
        } else {
            sharedViewModel.toast(R.string.delete_failure)
        }
    }

    /** 取消收藏 */
    suspend fun deleteCollect(uid: String): Boolean {
        // Any result other than true, including null, counts as failure and leaves collects
        // unchanged.
        val success = withContext(Dispatchers.IO) {
            postsRepository.collectPost(PostsCollectRequest(uid, GlobalHolder.interfaceVersion, true))
        } == true
        if (success) {
            collects = collects.filter { it.uid != uid }
        }
        return success
    }

    suspend fun deleteCollect(post: PostModel, sharedViewModel: SharedViewModel) {
        // This delegates to deleteCollectAndToast, passing this model.
        deleteCollectAndToast(this, post, sharedViewModel)
    }

    // ---- 草稿 ----

    fun onEventIntent(intent: ProfileScreenIntent) {
        // Drafts load in workScope, so a load keeps running after the screen that asked for it is
        // gone.
        when (intent) {
            is ProfileScreenIntent.LoadDraftList -> workScope.launch { loadDrafts(intent.page) }
        }
    }

    private var draftsMinId: Long? = null

    private suspend fun loadDrafts(page: Int) {
        // page 1 or less restarts with no minId. A higher page continues from the minId of the
        // last response.
        val minId = if (page <= 1) null else draftsMinId
        val response = withContext(Dispatchers.IO) {
            postsRepository.getDraftsList(DraftListRequest(minId = minId, pageSize = PAGE_SIZE))
        } ?: return
        drafts = if (page <= 1) response.list else appendNew(drafts, response.list)
        draftsMinId = response.minId
        // pendingRefreshDrafts is cleared only when a response arrives, not when the call returns
        // null.
        pendingRefreshDrafts = false
    }

    /** 恢复图片后的草稿替换列表中的旧草稿 */
    fun refreshDraftCard(post: PostModel) {
        drafts = drafts.map { if (it.uid == post.uid) post else it }
    }

    // ---- 素材管理 ----

    fun assetManagerSelectAll() {
        // This works as a toggle based on counts, not on ids. If the selection is as large as the
        // list, everything is cleared; otherwise the selection is replaced with every asset. Each
        // element adds its assetId, or its uid when assetId is null, and elements with neither are
        // skipped.
        if (selectAssetIds.size == creations.size) {
            selectAssetIds.clear()
        } else {
            selectAssetIds.clear()
            selectAssetIds.addAll(creations.mapNotNull { it.assetId ?: it.uid })
        }
    }

    /** 应用勾选的类型并按它重新加载生成列表 */
    fun setAssetFilterType(uid: String?) {
        // The selection is copied, so later edits to assetFilterType do not change requests until
        // it is applied again.
        appliedAssetTypes = assetFilterType.toList()
        isShowAssetFilter = false
        workScope.launch { getPostElements(uid, true) }
    }

    fun resetAssetFilterType(uid: String?) {
        // Clearing and then applying sends an empty type list, which the field's comment describes
        // as all types.
        assetFilterType.clear()
        setAssetFilterType(uid)
    }

    // ---- 来自共享变更的更新 ----

    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Content updates are applied to works, comments and collects; collects use their own
        // helper.
        val updates = mutationViewModel.contentUpdatedPosts
        postNews = PostContentUtils.applyContentUpdatesToList(postNews, updates)
        comments = PostContentUtils.applyContentUpdatesToList(comments, updates)
        collects = PostContentUtils.applyContentUpdatesToCollectsList(collects, updates)
    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Same three lists as content updates; collects again go through a separate helper.
        val updates = mutationViewModel.likeUpdatedPosts
        postNews = PostLikeUtils.applyLikeUpdatesToList(postNews, updates)
        comments = PostLikeUtils.applyLikeUpdatesToList(comments, updates)
        collects = PostLikeUtils.applyLikeUpdatesToCollectsList(collects, updates)
    }

    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Only collects receive follow updates.
        collects = UserFollowUtils.applyFollowUpdatesToCollectsList(collects, mutationViewModel.followUpdatedUsers)
    }

    fun applyCommentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Updates are keyed by postId. If two updates share a postId, associateBy keeps the last
        // one. Comment counts are applied to works and collects only.
        val updates = mutationViewModel.commentUpdatedPosts.associateBy { it.postId }
        postNews = PostCommentUtils.applyCommentUpdatesToProfileItem(postNews, updates)
        collects = PostCommentUtils.applyCommentUpdatesToProfileItem(collects, updates)
    }

    /** 取消收藏的话题移出列表；新收藏的话题在切到该页时重新加载 */
    fun applyTopicCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
        val updates = mutationViewModel.topicCollectUpdatedTopics
        if (updates.isEmpty()) return
        // Topics that are no longer collected are removed at once.
        val removed = updates.filter { !it.isCollected }.map { it.topicId }.toSet()
        topicCollects = topicCollects.filter { it.uid !in removed }
        val known = topicCollects.map { it.uid }.toSet()
        // A newly collected topic that is not in the list is not inserted. Instead the list,
        // cursor and hasMore flag are reset, and because the list is now empty, the next switchTab
        // to tab 4 reloads it.
        if (updates.any { it.isCollected && it.topicId !in known }) {
            topicCollects = emptyList()
            topicCollectsCursor = null
            hasMoreTopicCollect = true
        }
    }

    fun applyNotificationFromShared(generateTaskViewModel: GenerateTaskViewModel) {
        activities = PostCollectUtils.applyNotificationUpdatesToActivityItems(
            activities,
            generateTaskViewModel.dirtyStages
        )
        // The stages are cleared after they are applied, so the same stages are not applied a
        // second time.
        generateTaskViewModel.dirtyStages.clear()
    }
}
