/*
 * Holds the Compose state for a circle's detail screen: three paged post feeds (newest, hot and
 * featured), plus collects, drafts and activities, each with its own list, loading flag and
 * has-more flag. The fetch methods run their request on the IO dispatcher and either replace the
 * list on refresh or append the next page. Each one sets its isLoadingMore flag first and clears
 * it in a finally block, so overlapping calls for the same list return early. switchTab,
 * selectTab, refresh and loadMore pick a fetcher from selectedTabIndex, and switchTab also reports
 * how long the previous tab was shown, using the top-level ids list. The apply…FromShared methods
 * pull changes recorded in MutationViewModel or GenerateTaskViewModel into the local lists,
 * likePost records its own result there, and the delete methods change a local list only after the
 * server confirms.
 */
@file:JvmName("CircleDetailViewModelKt")

package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.CircleElementPostRequest
import com.synelor.ducduc.network.request.DraftListRequest
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.UserProfileNumberResponse
import com.synelor.ducduc.repository.AssetRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.track.ReportSwitchTab
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.profile.ProfileBaseViewModel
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

import timber.log.Timber

/**
 * postsRepository and usersRepository are handed to ProfileBaseViewModel, and the methods below
 * reach them through the base class; searchRepository is kept here for exposureCircle.
 */
@HiltViewModel
class CircleDetailViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    private val assetRepository: AssetRepository,
    val searchRepository: SearchRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : ProfileBaseViewModel(postsRepository, usersRepository, toaster, shareUtils) {

    /**
     * Content edits recorded in the shared MutationViewModel are applied to collects only; the
     * post feeds keep their current content.
     */
    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        collects = PostContentUtils.applyContentUpdatesToCollectsList(
            collects,
            mutationViewModel.contentUpdatedPosts
        )
    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {

        // Like changes are merged into allPosts, featurePosts and collects; hotPosts is not
        // updated by this method.
        allPosts = PostLikeUtils.applyLikeUpdatesToList(allPosts, mutationViewModel.likeUpdatedPosts)
        featurePosts =
            PostLikeUtils.applyLikeUpdatesToList(featurePosts, mutationViewModel.likeUpdatedPosts)
        collects =
            PostLikeUtils.applyLikeUpdatesToCollectsList(collects, mutationViewModel.likeUpdatedPosts)
    }

    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
    }

    /**
     * Follow-state changes from the shared MutationViewModel are applied to the authors shown in
     * collects only.
     */
    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
        collects = UserFollowUtils.applyFollowUpdatesToCollectsList(
            collects,
            mutationViewModel.followUpdatedUsers
        )
    }

    fun applyNotificationFromShared(generateTaskViewModel: GenerateTaskViewModel) {
        // Applies the pending stage updates to activities first, because the clear below drops
        // them.
        activities = PostCollectUtils.applyNotificationUpdatesToActivityItems(
            activities,
            generateTaskViewModel.dirtyStages
        )

        // Clearing dirtyStages after applying them means the next call does not apply the same
        // stages a second time.
        generateTaskViewModel.dirtyStages.clear()
    }
    suspend fun getUserProfileNumber(userid: String) {
        withContext(Dispatchers.IO) {
            // A null response keeps the previous profileNumberInfo instead of resetting it.
            usersRepository.getUserProfileNumber(userid)?.let {
                profileNumberInfo = it
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Maps the current tab to its isFetching flag (0 newest, 1 hot, 2 featured); any other index
     * reports false.
     */
    fun isFetching(): Boolean {
        return when (selectedTabIndex) {
            0 -> isFetchingAllPosts
            1 -> isFetchingHotPosts
            2 -> isFetchingFeaturePosts
            else -> false
        }
    }

    var deletedUids = listOf<String>()

    /**
     * These flags are read by isFetching and by the empty-list checks in switchTab; the fetch
     * methods below track their own work with the isLoadingMore flags instead.
     */
    var isFetchingAllPosts by mutableStateOf(false)
    var isFetchingHotPosts by mutableStateOf(false)
    var isFetchingFeaturePosts by mutableStateOf(false)
    var isFetchingCollects by mutableStateOf(false)
    var isFetchingDrafts by mutableStateOf(false)
    var isFetchingActivities by mutableStateOf(false)

    var pendingRefreshAllPosts by mutableStateOf(false)
    var pendingRefreshHotPosts by mutableStateOf(false)
    var pendingRefreshFeaturePosts by mutableStateOf(false)
    var pendingRefreshCollects by mutableStateOf(false)
    var pendingRefreshDrafts by mutableStateOf(false)
    var pendingRefreshActivities by mutableStateOf(false)

    var lastUserId by mutableStateOf<String?>(null)

    /**
     * A null cursor asks for the first page of the newest feed; getAllPosts stores the cursor from
     * each response here.
     */
    var allPostsLastCursor by mutableStateOf<Long?>(null)
    var allPosts by mutableStateOf<List<PostModel>>(emptyList())
    var isLoadingMoreAllPosts by mutableStateOf(false)
    /**
     * Starts as true so the first call fetches; it is set from the response's more flag after each
     * page.
     */
    var hasMoreAllPosts by mutableStateOf(true)

    var postLastCursor by mutableStateOf<Long?>(null)
    /**
     * The hot feed is not paged by a cursor: getHotPosts sends the uids already loaded here as
     * history.
     */
    var hotPosts by mutableStateOf<List<PostModel>>(emptyList())
    var isLoadingMoreHotPosts by mutableStateOf(false)
    var hasMoreHotPosts by mutableStateOf(true)

    var commentLastCursor by mutableStateOf<Long?>(null)

    var featurePosts by mutableStateOf<List<PostModel>>(emptyList())
    var isLoadingMoreFeaturePosts by mutableStateOf(false)
    var hasMoreFeaturePosts by mutableStateOf(true)

    var collectLastCursor by mutableStateOf<Long?>(null)
    /**
     * Filled by getCollects and also changed by likes, comments, follows, content edits and
     * deleteCollect.
     */
    var collects by mutableStateOf<List<PostModel>>(emptyList())
    var isLoadingMoreCollects by mutableStateOf(false)
    var hasMoreCollects by mutableStateOf(true)

    /**
     * A plain list reference that updateLocalComments replaces with a snapshot state list built
     * from its argument.
     */
    var localCommentsList = mutableListOf<PostModel>()

    /**
     * A null min id asks for the first page of drafts; each response's minId is stored here for
     * the next page.
     */
    var draftLastMinId by mutableStateOf<Long?>(null)
    var drafts by mutableStateOf<List<PostModel>>(emptyList())
    var isLoadingMoreDrafts by mutableStateOf(false)
    var hasMoreDrafts by mutableStateOf(true)

    var activityLastMinId by mutableStateOf<Long?>(null)
    var activities by mutableStateOf<List<PlayActivityInvitation>>(emptyList())
    var isLoadingMoreActivities by mutableStateOf(false)
    var hasMoreActivities by mutableStateOf(true)

    var curSelectedActivity by mutableStateOf<PlayActivityInvitation?>(null)

    /**
     * 0 is the newest feed, 1 hot and 2 featured; updateLikeState also treats 3 as collects.
     */
    var selectedTabIndex by mutableIntStateOf(0)

    var profileNumberInfo by mutableStateOf<UserProfileNumberResponse?>(null)

    /**
     * Set when the view model is created and again on every switchTab, so the next switch can
     * measure time spent on the tab.
     */
    var lastStayInTimeStamp by mutableStateOf(System.currentTimeMillis())

    /**
     * Page size sent with every circle post request.
     */
    val myPostNumber: Int = 20


    /**
     * Reports the tab change, records the new index, then loads the chosen feed only if it is
     * still empty and not marked as fetching.
     */
    fun switchTab(
        index: Int,
        circle: CircleModel,
        refresh: Boolean = false,
        scope: CoroutineScope = viewModelScope
    ) {
        val time = System.currentTimeMillis()
        // Reporting happens only for a real change; selecting the same tab again still resets the
        // stay timestamp below.
        if (index != selectedTabIndex) {
            try {
                // The stay time is in seconds, for example 4500 ms since the last switch gives
                // 4.5.
                ReportSwitchTab(
                    ids[selectedTabIndex],
                    ids[index],
                    "profile",
                    ((time - lastStayInTimeStamp) / 1000f)
                )
            } catch (e: Exception) {
                // An index outside the four entries of ids throws here; it is logged and the
                // switch still goes ahead.
                Timber.e(e)
            }
        }
        lastStayInTimeStamp = time
        selectedTabIndex = index
        // The coroutine reads selectedTabIndex when it runs, not the index argument.
        scope.launch {
            // An already loaded feed is left as it is, so switching back to a tab does not refetch
            // it.
            when (selectedTabIndex) {
                0 -> if (allPosts.isEmpty() && !isFetchingAllPosts) getAllPosts(
                    circle,
                    refresh
                )

                1 -> if (hotPosts.isEmpty() && !isFetchingHotPosts) getHotPosts(
                    circle,
                    refresh
                )

                2 -> if (featurePosts.isEmpty() && !isFetchingFeaturePosts) getFeaturePosts(
                    circle,
                    refresh
                )

            }
        }
    }

    /**
     * Does nothing when circle is null; otherwise builds and invokes CircleDetailTabRefresh on the
     * IO dispatcher for the given index.
     */
    suspend fun refreshTab(index: Int, circle: CircleModel?) = withContext(Dispatchers.IO) {
        circle?.let { CircleDetailTabRefresh(index, this@CircleDetailViewModel, it)() }
    }

    /**
     * Same work as the suspend overload, but launched in the caller's scope and needing a non-null
     * circle.
     */
    fun refreshTab(index: Int, circle: CircleModel, scope: CoroutineScope) {
        scope.launch {
            CircleDetailTabRefresh(index, this@CircleDetailViewModel, circle)()
        }
    }

    /**
     * A null tabIndex does nothing; unlike switchTab, no report is sent and the stay timestamp is
     * not updated.
     */
    fun selectTab(tabIndex: Int?, circle: CircleModel, scope: CoroutineScope) {
        tabIndex?.let {
            selectedTabIndex = it
            refreshTab(selectedTabIndex, circle, scope)
        }

    }


    /**
     * Refreshes whichever tab is currently selected.
     */
    fun refresh(circle: CircleModel, scope: CoroutineScope) {
        refreshTab(selectedTabIndex, circle, scope)
    }

    /** 列表滚到底部时加载当前 tab 的下一页 */
    fun loadMore(circle: CircleModel, scope: CoroutineScope) {
        // Calls the fetchers without refresh so they append the next page; indices other than 0 to
        // 2 load nothing.
        scope.launch {
            when (selectedTabIndex) {
                0 -> getAllPosts(circle)
                1 -> getHotPosts(circle)
                2 -> getFeaturePosts(circle)
            }
        }
    }


    /**
     * Pages the circle's newest posts with a server cursor and appends each page unless refresh is
     * true.
     */
    suspend fun getAllPosts(
        circle: CircleModel,
        refresh: Boolean = false
    ) {
        // Checked first so a request already in flight makes later calls return at once, refresh
        // ones included.
        if (isLoadingMoreAllPosts) return
        // Resetting the cursor and has-more flag before the check below means a refresh always
        // fetches again from the first page.
        if (refresh) {
            allPostsLastCursor = null
            hasMoreAllPosts = true
        }
        if (!hasMoreAllPosts && !refresh) return

        // Set before the request and cleared in finally, so an exception from the repository does
        // not leave the feed locked.
        isLoadingMoreAllPosts = true

        try {

            withContext(Dispatchers.IO) {
                val resp = postsRepository.getCirclePosts(
                    request = CircleElementPostRequest(
                        number = myPostNumber,
                        circle = circle.uid,
                        feature = false,
                        mode = "newest",
                        cursor = allPostsLastCursor,
                        history = emptyList()
                    )
                )
                // A null response or null items leaves the list, cursor and has-more flag
                // unchanged.
                resp?.let {
                    it.items?.let { items ->
                        val contents = items.map { element -> element.content }
                        allPosts = if (refresh) {
                            contents
                        } else {
                            allPosts + contents
                        }
                        // For example, a first page of 20 posts with more true stores its cursor,
                        // and the next call sends that cursor and appends the following page.
                        allPostsLastCursor = it.cursor
                        hasMoreAllPosts = if (it.more) true else false
                    }
                }

            }
        } finally {
            isLoadingMoreAllPosts = false
        }
    }

    /**
     * Pages hot posts by sending the uids already shown as history, with the cursor fixed at 0.
     */
    suspend fun getHotPosts(circle: CircleModel, refresh: Boolean = false) {
        if (isLoadingMoreHotPosts) return
        if (refresh) {
            hasMoreHotPosts = true
        }
        if (!hasMoreHotPosts && !refresh) return

        isLoadingMoreHotPosts = true

        // Every loaded hot post must have a non-null uid, because the !! throws otherwise.
        val uids = this.hotPosts.map { item -> item.uid!! }

        try {

            withContext(Dispatchers.IO) {
                val resp = postsRepository.getCirclePosts(
                    request = CircleElementPostRequest(
                        number = myPostNumber,
                        circle = circle.uid,
                        feature = false,
                        mode = "hot",
                        cursor = 0,
                        history = if (refresh) emptyList() else uids
                    )
                )
                resp?.let {
                    it.items?.let { items ->
                        val contents = items.map { element -> element.content }
                        // A refresh sends an empty history and replaces the list, so the server
                        // may return posts that were shown before.
                        hotPosts = if (refresh) {
                            contents
                        } else {
                            hotPosts + contents
                        }
                        hasMoreHotPosts = if (it.more) true else false
                    }
                }

            }
        } finally {
            isLoadingMoreHotPosts = false
        }
    }
    /**
     * Same history-based paging as getHotPosts, but for featured posts in newest order.
     */
    suspend fun getFeaturePosts(
        circle: CircleModel,
        refresh: Boolean = false
    ) {
        if (isLoadingMoreFeaturePosts) return
        if (refresh) {
            hasMoreFeaturePosts = true
        }
        if (!hasMoreFeaturePosts && !refresh) return

        isLoadingMoreFeaturePosts = true

        // Every loaded featured post must have a non-null uid, because the !! throws otherwise.
        val uids = this.featurePosts.map { item -> item.uid!! }

        try {

            withContext(Dispatchers.IO) {
                val resp = postsRepository.getCirclePosts(
                    request = CircleElementPostRequest(
                        number = myPostNumber,
                        circle = circle.uid,
                        feature = true,
                        mode = "newest",
                        cursor = 0,
                        history = if (refresh) emptyList() else uids
                    )
                )
                resp?.let {
                    it.items?.let { items ->
                        val contents = items.map { element -> element.content }
                        featurePosts = if (refresh) {
                            contents
                        } else {
                            featurePosts + contents
                        }
                        hasMoreFeaturePosts = if (it.more) true else false
                    }
                }

            }
        } finally {
            isLoadingMoreFeaturePosts = false
        }
    }



    /**
     * Sends a like (never a revoke) and, on a non-null response, records it in the shared
     * MutationViewModel and updates one local list chosen by page.
     */
    suspend fun likePost(postId: String, page: Int?, type: String? = "Like",mutationViewModel: MutationViewModel) {
        withContext(Dispatchers.IO) {
            // A null type is sent as "Like".
            val likeResp = postsRepository.likePost(
                request = PostsLikeRequest(
                    postId = postId,
                    revoke = false,
                    type = type ?: "Like",
                    shouldUpdate = null,
                    anonymous = null,
                    curLikeNum = 0
                )
            )

            likeResp?.let { resp ->
                val likeType = type
                var cmt = mutationViewModel
                var post = postId
                // The like count comes from the response for the given type.
                val likeNum = PostLikeUtils.getLikeNumByType(resp, likeType)
                // When type is null, the request was sent as "Like" but no update is recorded in
                // the shared view model.
                likeType?.let {
                    cmt.recordPostLikeUpdate(post, it, true, likeNum)
                }

                // Here page 0 means allPosts and page 1 means collects, unlike the tab indices;
                // null or any other value leaves the local lists unchanged.
                when (page) {
                    0 -> allPosts = PostLikeUtils.updatePostsList(
                        allPosts,
                        postId,
                        likeNum,
                        likeType
                    )
                    1 -> collects = PostLikeUtils.updateCollectsList(
                        collects,
                        postId,
                        likeNum,
                        likeType
                    )
                }

            }



        }
    }

    /**
     * Updates the like state of one post in the list of the selected tab: 0 allPosts, 2
     * featurePosts, 3 collects; index 1 and any other index change nothing.
     */
    fun updateLikeState(postId: String, likeNum: Long, isLike: Boolean) {
        when (selectedTabIndex) {
            0 -> allPosts =
                PostLikeUtils.updatePostsList(allPosts, postId, likeNum, "Like", isLike)

            2-> featurePosts =
                PostLikeUtils.updatePostsList(featurePosts, postId, likeNum, "Like", isLike)


            3 -> collects =
                PostLikeUtils.updatePostsList(collects, postId, likeNum, "Like", isLike)

        }
    }


    fun applyCommentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // associateBy keeps the last entry when two updates share a postId, so only the latest
        // comment update for a post is applied.
        val payload =
            mutationViewModel.commentUpdatedPosts.associateBy { it.postId }
        // Comment updates are applied to allPosts, featurePosts and collects, not to hotPosts.
        this@CircleDetailViewModel.allPosts =
            PostCommentUtils.applyCommentUpdatesToProfileItem(
                this.allPosts,
                payload
            )
        this@CircleDetailViewModel.featurePosts =
            PostCommentUtils.applyCommentUpdatesToProfileItem(
                this.featurePosts,
                payload
            )
        this@CircleDetailViewModel.collects =
            PostCommentUtils.applyCommentUpdatesToProfileItem(
                this.collects,
                payload
            )
    }


    /**
     * Pages drafts by min id with the same early-return guards as getAllPosts; a refresh clears
     * the min id and replaces the list.
     */
    suspend fun  getDrafts(refresh: Boolean = false) {
        if (isLoadingMoreDrafts) return

        if (refresh) {
            draftLastMinId = null
            hasMoreDrafts = true
        }

        if (!hasMoreDrafts && !refresh) return

        isLoadingMoreDrafts = true
        try {
            withContext(Dispatchers.IO) {
                val resp = postsRepository.getDraftsList(
                    request = DraftListRequest(
                        minId = draftLastMinId,
                        pageSize = 20,
                        encrypt = 2
                    )
                )
                // A null response leaves the drafts, min id and has-more flag unchanged.
                resp?.let {
                   drafts = if (refresh) {
                        it.list
                    } else {
                        drafts + it.list
                    }
                    draftLastMinId = it.minId
                    // This compares the server total with the drafts loaded so far, e.g. total 25
                    // with 20 loaded gives true, and 25 loaded gives false.
                    hasMoreDrafts = drafts.size < it.total
                }
            }
        } finally {
            isLoadingMoreDrafts = false
        }
    }




    /**
     * Pages the user's collects by cursor, 20 per request, with the same guards as the other
     * fetchers.
     */
    suspend fun getCollects(refresh: Boolean = false) {
        if (isLoadingMoreCollects) return

        if (refresh) {
            collectLastCursor = null
            hasMoreCollects = true
        }

        if (!hasMoreCollects && !refresh) return

        isLoadingMoreCollects = true
        try {
            withContext(Dispatchers.IO) {
                val resp = postsRepository.getCollectList(
                    request = MyPostListRequest(
                        pageSize = 20,
                        lastCursor = collectLastCursor
                    )

                )
                resp?.let {
                    // A refresh replaces the list as it arrives, while later pages drop posts
                    // whose uid is already present.
                    collects = if (refresh) {
                        it.list
                    } else {
                        // Append only posts not already in the list
                        collects + it.list.filter { c -> !collects.map { it.uid }.toSet().contains(c.uid) }
                    }
                    // The stored cursor is sent as lastCursor on the next non-refresh call.
                    collectLastCursor = it.cursor
                    // More pages remain while the page is not empty and fewer collects than the
                    // server total are loaded, e.g. total 21 with 20 loaded gives true.
                    hasMoreCollects = it.list.isNotEmpty() && collects.size < it.total
                }
            }
        } finally {
            isLoadingMoreCollects = false
        }
    }
    /**
     * Replaces localCommentsList with a new snapshot state list holding the given posts.
     */
    fun updateLocalComments(lists: List<PostModel>) {
        localCommentsList = lists.toMutableStateList()
    }

    /**
     * Returns the server result and removes the collect from the local list only when the server
     * reports success.
     */
    suspend fun deleteCollect(uid: String): Boolean = withContext(Dispatchers.IO) {
        val resp = postsRepository.deleteCollect(uid)
        if (resp){
            collects = collects.filter { it.uid != uid }
            return@withContext true
        }else{
            return@withContext false
        }


    }

    /**
     * On success only allPosts loses the post; hotPosts and featurePosts keep it until they are
     * reloaded.
     */
    suspend fun deletePostNew(uid: String): Boolean = withContext(Dispatchers.IO) {
        val resp = postsRepository.deletePostNew(uid)
        if (resp){
            allPosts = allPosts.filter { it.uid != uid }
            return@withContext true
        }else{
            return@withContext false
        }
    }

    /**
     * Same local removal as deletePostNew, but through postsRepository.deletePost.
     */
    suspend fun deletePost(uid: String): Boolean = withContext(Dispatchers.IO) {
        val resp = postsRepository.deletePost(uid)
        if (resp){
            allPosts = allPosts.filter { it.uid != uid }
            return@withContext true
        }else{
            return@withContext false
        }
    }

    /**
     * On success the draft is removed from drafts; on failure the list is left unchanged.
     */
    suspend fun deleteDraft(uid: String): Boolean = withContext(Dispatchers.IO) {
        val resp = postsRepository.deleteDraft(uid)
        if (resp){
            drafts = drafts.filter { it.uid != uid }
            return@withContext true
        }else{
            return@withContext false
        }
    }
    /**
     * Fetches the current version of one post and swaps it into drafts by uid; if no draft has
     * that uid, the list stays the same.
     */
    suspend fun getDraft(postId: String) {
        withContext(Dispatchers.IO) {
            try {
                val resp = postsRepository.getUpdate(postId)

                resp?.let {
                    drafts = drafts.map { if (it.uid == postId) resp else it }
                }
            } catch (e: Exception) {
                // Errors are ignored; the drafts list stays unchanged
            }
        }
    }

    /**
     * A null uid returns false without calling the search repository.
     */
    suspend fun exposureCircle(uid: String?): Boolean {
        uid?.let {
            return searchRepository.exposureCircle(uid)
        }
        return false
    }

}

/**
 * Report names indexed by tab position for switchTab; an index beyond the fourth entry throws, and
 * switchTab catches that.
 */
val ids: List<String> = listOf(
    "profile_original",
    "collect",
    "profile_draft",
    "activity_draft"
)
