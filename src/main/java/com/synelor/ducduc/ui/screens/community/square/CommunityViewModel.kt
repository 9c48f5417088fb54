/*
 * Holds the state and requests behind the community square screen: the tab list, per-tab circle
 * feeds with paging, circle and topic search, topic recommendations for a draft post, and the
 * onboarding flow that collects profile data, chosen stars and recommended follows. init fetches
 * the tabs and seeds per-tab state, and switchTab sets currentTab and loads an empty tab, after
 * which loadPosts and loadMorePosts work on that tab. Per-tab posts and flags live in Compose
 * snapshot maps keyed by the tab value, so the UI reads them through the getDynamicTab getters.
 * The search methods use sequence counters so that only the newest reply is applied. The
 * onboarding calls must run in order, because starBatchFollow reads the userStarInfo that
 * submitUserStarInfo stores.
 */
package com.synelor.ducduc.ui.screens.community.square

import android.content.Context
import dagger.hilt.android.lifecycle.HiltViewModel
import android.net.Uri
import android.util.Log

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewModelScope

import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.network.request.GetTabCircleRequest
import com.synelor.ducduc.network.request.PostElementInfo
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.StarFollowModel
import com.synelor.ducduc.network.request.StarFollowRequest
import com.synelor.ducduc.network.request.StarUserInfoRequest
import com.synelor.ducduc.network.response.CircleListItem
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.RecommendCircleItem
import com.synelor.ducduc.network.response.RecommendTopicItem
import com.synelor.ducduc.network.response.RecommendUserItem
import com.synelor.ducduc.network.response.StarGroup
import com.synelor.ducduc.network.response.StarModel
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.UnknownRecommendItem
import com.synelor.ducduc.network.response.UserStarInfoResponse
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.track.ReportSwitchTab
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import com.synelor.ducduc.utils.GlobalHolder

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Passes its repositories, share helper and toaster on to BasePostViewModel, and keeps
 * searchRepository public, since the tab, search, topic-recommend and onboarding calls all go
 * through it.
 */
@HiltViewModel
open class CommunityViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    val searchRepository: SearchRepository,
    toaster: Toaster,
    shareUtils: ShareUtils,
) : BasePostViewModel(postsRepository, usersRepository,shareUtils,toaster) {

    // 社区标签列表（用于帖子 tab）
    val communityTabs = mutableStateListOf<CommunityTabItem>()

    // 每个 tab 独立滚动状态
    val tabScrollStatesMap = mutableStateMapOf<String, LazyStaggeredGridState>()

    // 当前选中的 tab
    var selectedTabIndex by mutableIntStateOf(DEFAULT_CIRCLE_SQUARE_TAB_INDEX)

    // 帖子标签下每个 tab 的动态状态 Map<tabValue, ...>
    private val dynamicTabsData =
        mutableStateMapOf<String, List<CircleListItem>>()
    /**
     * Records whether the server reported another page for a tab. Search-type tabs set it to false
     * because they load in one request.
     */
    private val dynamicTabsHasMore = mutableStateMapOf<String, Boolean>()
    /**
     * Guards load-more. Only a non-refresh load that got past the guard sets it, and only that
     * same load clears it in finally.
     */
    private val dynamicTabsIsLoading = mutableStateMapOf<String, Boolean>()
    /**
     * Guards refresh. While it is true, loadDynamicTabPosts returns at once for that tab and
     * switchTab does not start an automatic load.
     */
    private val dynamicTabsIsFetching = mutableStateMapOf<String, Boolean>()
    /**
     * Stays null until switchTab first runs, so loadPosts does nothing and isFetching returns
     * false before then.
     */
    var currentTab  by mutableStateOf<CommunityTabItem?>(null)

    /**
     * 记录上一次停留在的时间戳
     */
    var lastStayInTimeStamp by mutableLongStateOf(System.currentTimeMillis())

    // 是否showSearchResults记录
    var showSearchResults by mutableStateOf(false)

    // 搜索关键词
    var searchQuery by mutableStateOf(TextFieldValue(""))
        /**
         * Only updateSearchQuery and clearSearchInfo write the query, so the query and the result
         * lists change together.
         */
        private set

    // 搜索圈子结果
    var searchCircleResults by mutableStateOf<List<CircleModel>?>(emptyList())

    // 圈子搜索请求序号，只采用最新一次请求的结果
    private var circleSearchSeq = 0

    // 话题搜索请求序号，只采用最新一次请求的结果
    private var topicSearchSeq = 0

    // 搜索话题结果
    var searchTopicResults by mutableStateOf<List<TopicModel>?>(emptyList())

    // 所有类型明星信息
    var starGroups by mutableStateOf<List<StarGroup>?>(emptyList())

    // 已选中的所有明星信息
    var selectedStars = mutableStateListOf<StarModel>()

    // 用户引导页推荐列表选中状态
    var userGuideRecommendCheckedList: List<Boolean>? = emptyList()

    // 当前用户明星信息
    var userStarInfo by mutableStateOf<UserStarInfoResponse?>(null)

    // 用户引导：当前步骤
    var userGuideStep by mutableIntStateOf(1)

    // 用户引导页提交的出生年份
    var selectedBirthYear by mutableStateOf<Int?>(null)

    // 用户引导页提交的头像
    var selectedUserAvatar by mutableStateOf<String?>(null)

    // 用户引导页提交的性别
    var selectedUserGender by mutableStateOf("男")

    // 用户引导页提交的昵称
    var userGuideNickname by mutableStateOf<String?>("")

    /**
     * 初始化，加载社区 tab 列表
     * @param isUseForCircleSelect 是否用于圈子选择
     * @param scope 协程作用域，页面生命周期管理
     */
    fun init(isUseForCircleSelect: Boolean,scope: CoroutineScope = viewModelScope) {
        // Loads the tabs asynchronously. The list is replaced only when the response maps to at
        // least one tab, so a null or empty reply keeps the tabs already shown.
        Log.d("loadDynamicTabPosts", "init")
        scope.launch {
            val tabs = if (isUseForCircleSelect) {
                searchRepository.getCircleSelectTabs()
            } else {
                searchRepository.getCircleSquareTabs()
            }
            // The tab code becomes both the data key (value) and the id sent in tab-switch
            // reports.
            val communityTabs = tabs?.map {
                CommunityTabItem(
                    title = it.label,
                    value = it.code,
                    pullType = it.pullType,
                    id = it.code
                )
            } ?: emptyList()

            if (communityTabs.isNotEmpty()) {
                this@CommunityViewModel.communityTabs.clear()
            }

            this@CommunityViewModel.communityTabs.addAll(communityTabs)
            // State is seeded only for tabs not seen before, so calling init again keeps the
            // loaded posts and paging flags of existing tabs.
            communityTabs?.forEach { communityTab->
                if (dynamicTabsData[communityTab.value] == null) {
                    dynamicTabsData[communityTab.value] = emptyList()
                    dynamicTabsHasMore[communityTab.value] = true
                    dynamicTabsIsLoading[communityTab.value] = false
                    dynamicTabsIsFetching[communityTab.value] = false
                }
            }
        }
    }

    /**
     * Reads the refresh flag of currentTab only, and returns false when no tab has been selected
     * yet.
     */
    fun isFetching() : Boolean{
        val currentTab = currentTab ?: return false
        return dynamicTabsIsFetching[currentTab.value] ?: false
    }
    /**
     * 获取动态 tab 的帖子列表
     * @param tabValue tab 值
     * @return tab 数据状态
     */
    fun getDynamicTabPosts(tabValue: String): List<CircleListItem> {
        return dynamicTabsData[tabValue] ?: emptyList()
    }
    /**
     * 获取动态 tab 是否正在加载更多
     * @param tabValue tab 值
     * @return 是否正在加载更多
     */

    fun getDynamicTabLoadingMore(tabValue: String): Boolean {
        return dynamicTabsIsLoading[tabValue] ?: false
    }

    /**
     * 获取动态 tab 的是否有更多数据
     * @param tabValue tab 值
     * @return 是否有更多数据
     */
    fun getDynamicTabHasMore(tabValue: String): Boolean {
        // An unknown tab defaults to true, so its first load-more is not blocked.
        return dynamicTabsHasMore[tabValue] ?: true
    }

    /**
     * 获取动态 tab 的是否正在加载帖子
     * @param tabValue tab 值
     * @return 是否正在加载
     */
    fun getDynamicTabIsFetching(tabValue: String): Boolean {
        // Unlike isFetching, this reports an unknown tab as fetching, for example before init has
        // seeded its entries.
        return dynamicTabsIsFetching[tabValue] ?: true
    }

    /**
     * 点赞帖子
     * @param postId 帖子ID
     * @param type 点赞类型
     */
    suspend fun likePost(
        postId: String,
        page: Int?,
        type: String? = "Like",
        mutationViewModel: MutationViewModel,
    ) {
        // Runs on IO. The shared mutation store is updated only when the server returns a like
        // result, using the count that PostLikeUtils picks for the given type. A null type is sent
        // and recorded as Like.
        withContext(Dispatchers.IO) {
            val likeRequest = PostsLikeRequest(
                uid = postId,
                targetType = type ?: "Like"
            )

            val likes = postsRepository.likePost(likeRequest)
            // 当不为空时，更新本地状态
            if (likes != null) {
                // 通过 PostLikeUtils 获取对应类型的点赞数
                val actualLikeNum = PostLikeUtils.getLikeNumByType(likes, type)
                mutationViewModel.recordPostLikeUpdate(postId, type ?: "Like", true, actualLikeNum)
            }
        }
    }

    /**
     * 加载帖子（通用分页方法）
     * @param refresh 是否刷新（true=重置页码/数据，false=加载更多）
     * @param scope 协程作用域（默认使用 viewModelScope）
     * @param pullRefreshState 下拉刷新状态
     */
    fun loadPosts(
        refresh: Boolean = true,
        scope: CoroutineScope = viewModelScope,
        pullRefreshState: UltraSwipeRefreshState? = null
    ) {
        // Does nothing until switchTab has set currentTab.
        currentTab?.let { loadDynamicTabPosts(it, refresh, scope, pullRefreshState) }
    }

    /**
     * 加载更多下一页数据
     * @param scope 协程作用域（默认使用 viewModelScope）
     */
    fun loadMorePosts(
        scope: CoroutineScope = viewModelScope
    ) {
        // Load-more passes no pull-refresh state, because only refreshes toggle the spinner.
        loadPosts(false, scope)
    }

    /**
     * 切换 Tab 并自动加载数据
     * @param index Tab 索引
     */
    fun switchTab(index: Int,scope: CoroutineScope = viewModelScope,pullRefreshState: UltraSwipeRefreshState?=null) {
        Log.d("loadDynamicTabPosts", "switchTab")
        // Ignores indexes past the end, which also covers an empty tab list before init finishes.
        if (index >= communityTabs.size) return
        val currentTimeStamp = System.currentTimeMillis()

        // A switch report is sent only when the index changes. Time on the previous tab is in
        // seconds, so 4500 ms since lastStayInTimeStamp gives 4.5f.
        if (index != selectedTabIndex) {
            ReportSwitchTab(
                from = communityTabs[selectedTabIndex].id,
                to = communityTabs[index].id,
                page = "feed",
                timeConsumed = (currentTimeStamp - lastStayInTimeStamp) / 1000f
            )
        }
       // The stay timer restarts on every call, including when the same tab is selected again.
       lastStayInTimeStamp = currentTimeStamp

        selectedTabIndex = index
        val selectedTab = communityTabs[index]
        currentTab = selectedTab
        Log.d("loadDynamicTabPosts", "currentTab   $currentTab")
        Log.d("loadDynamicTabPosts", "selectedTabIndex   $selectedTabIndex")
        // 首次切换 tab 时，如果数据为空且未在请求中，则自动加载数据
        // 调用加载动态 Tab 数据
        val tabData = dynamicTabsData[selectedTab.value] ?: emptyList()
        val isFetching = dynamicTabsIsFetching[selectedTab.value] ?: false
         Log.d("loadDynamicTabPosts", "isFetching   $isFetching")
        // Loads automatically only when the tab is empty and not already refreshing. A tab with
        // cached posts shows them without a new request.
        if (tabData.isEmpty() && !isFetching) {

            loadDynamicTabPosts(selectedTab, refresh = true, scope, pullRefreshState)
        }
    }

    /**
     * 加载动态 Tab 帖子
     * @param tab Tab 信息
     * @param refresh 是否刷新
     */
    private fun loadDynamicTabPosts(
        tab: CommunityTabItem,
        refresh: Boolean = true,
        scope: CoroutineScope = viewModelScope,
        pullRefreshState: UltraSwipeRefreshState? = null,
    ) {
        // Uses two separate guards. The fetching flag, checked here before launching, gates
        // refreshes, and the loading flag, checked inside the coroutine, gates load-more. A
        // refresh can therefore start while a load-more runs on the same tab.
        val tabValue = tab.value
        Log.d("loadDynamicTabPosts", "loadDynamicTabPosts tabValue: $tabValue")
        // 检查是否正在请求中
        val isFetching = dynamicTabsIsFetching[tabValue] ?: false
        Log.d("loadDynamicTabPosts", "isFetching ： $isFetching")
        // A refresh in progress blocks both another refresh and any load-more on this tab.
        if (isFetching) { return }

        scope.launch {
            // Marks that this call set the loading flag, so finally clears only a flag this call
            // owns and never one set by a concurrent load-more.
            var loadingClaimed = false
            try {
                try {
                    Log.d("loadDynamicTabPosts", "refresh ： $refresh")
                    if (refresh) {
                        // 刷新时：锁定之前设置当前标签id（使用标签id作为哈希键）
                        pullRefreshState?.isRefreshing = true
                        // Refresh turns on the spinner and the fetching flag, and finally turns
                        // both off whatever the outcome.
                        dynamicTabsIsFetching[tabValue] = true
                    } else {
                        // 加载更多时：检查是否在加载中或是已没有更多
                        val loadingMore = dynamicTabsIsLoading[tabValue] ?: false
                        val hasMore = dynamicTabsHasMore[tabValue] ?: true

                        // Returning here still runs finally, which leaves the loading flag alone
                        // because loadingClaimed is false.
                        if (loadingMore || !hasMore) return@launch
                        dynamicTabsIsLoading[tabValue] = true
                        loadingClaimed = true
                    }

                    // A search-type tab loads the selected-circle list in full each time. It
                    // replaces the data and marks no further pages, whether or not this call was a
                    // refresh.
                    if (tab.pullType == "search") {
                        val searchCircleResponse = searchRepository.getSelectCircles()
                        searchCircleResponse?.let {
                            val currentList = it.map { CircleListItem(circle = it) }
                            dynamicTabsData[tabValue] = currentList
                            dynamicTabsHasMore[tabValue] = false
                        }
                    } else {

                        // Load-more sends the uids of the circles already shown as history. A
                        // refresh sends none and replaces the list.
                        val excludeIds = if (refresh) {
                            emptyList()
                        } else {
                            dynamicTabsData[tabValue]
                                ?.map { it.circle?.uid!! }
                                ?: emptyList()
                        }
                        // Requests 20 items, and sets the follow flag only for the tab whose value
                        // is follow.
                        val response = GetTabCircleRequest(
                            number = 20,
                            tab = tabValue,
                            follow = (tabValue == "follow"),
                            history = excludeIds,
                        )
                        val searchCircleResponse = searchRepository.getTabCircles(response)
                        Log.d("community","@@ 获取动态 tab response："+searchCircleResponse)
                        // A null response or null items leaves both the list and hasMore as they
                        // were.
                        searchCircleResponse?.let {
                            it.items?.let { currentList ->
                                if (refresh) {
                                    dynamicTabsData[tabValue] = currentList
                                } else {
                                    val oldData = dynamicTabsData[tabValue] ?: emptyList()
                                    // For example, 20 cached items plus 20 new ones gives 40, and
                                    // hasMore takes the server's more flag.
                                    dynamicTabsData[tabValue] = oldData + currentList
                                }
                                dynamicTabsHasMore[tabValue] = it.more
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only logged, so the tab keeps its earlier data and flags and can
                    // be loaded again.
                    Log.e("community", "@@ 加载动态 tab [$tabValue] 帖子失败", e)
                }
            } finally {
                // The reset depends on refresh, matching the flag that was set above.
                if (refresh) {
                    pullRefreshState?.isRefreshing = false
                    dynamicTabsIsFetching[tabValue] = false
                } else if (loadingClaimed) {
                    dynamicTabsIsLoading[tabValue] = false
                }
            }
        }
    }

    /**
     * 获取圈子信息
     * @param uid 圈子ID
     */
    suspend fun getCircle(uid: String) : CircleModel? {
        // This method and the three below it move the repository call onto the IO dispatcher and
        // return its result as is.
        return withContext(Dispatchers.IO) {
            searchRepository.getCircle(uid)
        }
    }

    /**
     * 获取话题
     * @param uid 话题ID
     */
    suspend fun getTopic(uid: String): TopicModel? {
        return withContext(Dispatchers.IO) {
            postsRepository.getSingleTopic(uid)
        }
    }

    /**
     * 获取已搜索圈子列表
     */
    suspend fun getSelectCircles(): List<CircleModel>? {
        return withContext(Dispatchers.IO) {
            searchRepository.getSelectCircles()
        }
    }

    /**
     * 获取已搜索话题列表
     */
    suspend fun getSelectTopics(): List<TopicModel>? {
        return withContext(Dispatchers.IO) {
            searchRepository.getSelectTopics()
        }
    }

    /**
     * 获取推荐话题
     */
    suspend fun getRecommendTopics(
        context: Context,
        text: String? = null,
        currentPublishImageList: List<PostElement>? = null
    ): List<TopicModel> {
        Log.d(
            "getRecommendTopics",
            "getRecommendTopics   text: $text  currentPublishImageList: $currentPublishImageList "
        )
        // Before asking for topics, this uploads local images that have not been uploaded yet,
        // then describes each element to the server.
        return withContext(Dispatchers.IO) {
            val elementInfoList = buildList {
                if (!currentPublishImageList.isNullOrEmpty()) {
                    // 收集需要上传的 URI 映射: mediaUid -> localUri
                    val uploadUris = linkedMapOf<String, Uri>()

                    // Keys are the media uid, or an empty string when the uid is null, so items
                    // with equal keys collapse into one entry.
                    currentPublishImageList.forEach { mediaItem ->
                        // 有本地 URI 且未上传成功
                        if (mediaItem.localUri != null && mediaItem.isPushSuccess == false) {
                            mediaItem.localUri?.let { uri ->
                                uploadUris[mediaItem.uid ?: ""] = uri
                            }
                        }
                    }

                    // 执行图片上传
                    if (uploadUris.isNotEmpty()) {
                        // Uploads all pending images in one batch through the shared view model.
                        // Items are changed in place, so the caller's list sees the new URLs and
                        // push state.
                        val uploadedUrls = GlobalHolder.sharedViewModel().uploadUris(uploadUris, context)
                        // 更新上传成功后的 URL
                        currentPublishImageList.forEach { media ->
                            media.uid?.let { uid ->
                                if (uploadedUrls[uid] != null) {
                                    media.contentUrl = uploadedUrls[uid] ?: "'"
                                    media.isPushSuccess = true
                                }
                            }
                        }
                    }

                    // Every item becomes one element, uploaded or not. An AI item that has an
                    // asset id sends only that id.
                    currentPublishImageList.mapTo(this) {
                        // 如果是 AI 类型且有 assetId，优先用 assetId，否则用 URL
                        if (it.isAI && !it.assetId.isNullOrEmpty()) {
                            PostElementInfo(assetId = it.assetId)
                        } else {
                            PostElementInfo(type = it.type, contentUrl = it.contentUrl)
                        }
                    }
                }
            }
            // A null repository result becomes an empty list. With no images the element list is
            // empty and only the text is sent.
            return@withContext searchRepository.getRecommendTopics(
                text = text,
                elements = elementInfoList
            ).orEmpty()
        }
    }

    /**
     * 更新搜索关键词
     */
    fun updateSearchQuery(
        query: TextFieldValue,
        scope: CoroutineScope = viewModelScope,
        isUserForCircle: Boolean = true
    ) {
        // An empty query hides the results and bumps both sequence counters, so any search still
        // running is dropped when it returns.
        searchQuery = query
        if (query.text.isEmpty()) {
            showSearchResults = false
            clearCircleSearchResults()
            clearTopicSearchResults()
        } else {
            // Each change runs only one kind of search, chosen by isUserForCircle.
            if (isUserForCircle) {
                searchCircles(query.text, scope)
            } else {
                searchTopics(query.text, scope)
            }
        }
    }

    /**
     * 清空搜索结果
     */
    fun clearCircleSearchResults() {
        // Incrementing makes the sequence number held by any pending searchCircles stale, so its
        // reply is ignored.
        circleSearchSeq++
        searchCircleResults = emptyList()
    }

    /**
     * 清空话题搜索结果
     */
    fun clearTopicSearchResults() {
        topicSearchSeq++
        searchTopicResults = emptyList()
    }

    /**
     * 清空搜索结果和关键词
     */
    fun clearSearchInfo() {
        // Leaves showSearchResults as it is, unlike an empty updateSearchQuery.
        searchQuery = TextFieldValue("")
        clearCircleSearchResults()
        clearTopicSearchResults()
    }

    /**
     * 搜索圈子
     */
    fun searchCircles(circleName: String, scope: CoroutineScope = viewModelScope) {
        // For example, typing a then ab gives seq 1 and 2. If the reply for a arrives last, 1 != 2
        // and it is discarded.
        val seq = ++circleSearchSeq
        scope.launch {
            val circles = searchRepository.searchCircles(circleName)
            if (seq == circleSearchSeq) searchCircleResults = circles
        }
    }

    /**
     * 搜索话题
     */
    fun searchTopics(topicName: String, scope: CoroutineScope = viewModelScope) {
        val seq = ++topicSearchSeq
        scope.launch {
            val topics = searchRepository.searchTopics(topicName)
            if (seq == topicSearchSeq) searchTopicResults = topics
        }
    }

    /**
     * 获取明星信息
     */
    suspend fun getStarGroups() {
        // Overwrites starGroups with whatever the repository returns, including null.
        starGroups = searchRepository.getStarGroups()
    }

    /**
     * 更新引导页推荐列表选中状态
     */
    fun updateUserGuideRecommendCheckedList(checkedList: List<Boolean>) {
        userGuideRecommendCheckedList = checkedList
    }

    /**
     * 更新选中的明星
     */
    fun updateSelectedStars(selectList: List<StarModel>) {
        // Replaces the contents in place, so observers of the same snapshot list see the change.
        selectedStars.clear()
        selectedStars.addAll(selectList)
    }

    /**
     * 提交空的明星信息（关闭）
     */
    suspend fun submitEmptyUserStarInfo() {
        // Sends every profile field empty while still including any stars in selectedStars.
        submitUserStarInfo("", "", "", "")
    }

    /**
     * 提交用户明星信息
     */
    suspend fun submitUserStarInfo(
        birthYear: String,
        gender: String,
        name: String,
        avatar: String,
    ) {
        // Stars without a uid are sent as empty strings. The server reply replaces userStarInfo,
        // which starBatchFollow reads later.
        val starUids = selectedStars.map { model -> model.uid ?: "" }
        val response = StarUserInfoRequest(
            birthYear = birthYear,
            gender = gender,
            name = name,
            avatar = avatar,
            stars = starUids
        )
        userStarInfo = searchRepository.submitUserStarInfo(response)
    }

    /**
     * 批量明星关注
     */
    suspend fun starBatchFollow() {
        // 未选择推荐
        if (userGuideRecommendCheckedList.isNullOrEmpty()) return
        // Depends on submitUserStarInfo having filled userStarInfo and on the checked list
        // matching recommends index for index. Otherwise nothing is sent.
        val checkedList = userGuideRecommendCheckedList!!
        // 未获取明星接口
        userStarInfo?.recommends?.let { recommends ->
            // 没有推荐对象
            if (recommends.isEmpty()) return
            // 推荐与选择不对应
            if (userGuideRecommendCheckedList!!.size != recommends.size) return
            // 构建关注项列表
            val uidList = recommends.mapIndexed { index, item ->
                if (index < checkedList.size && checkedList[index]) {
                    // For example, recommends [user, circle, topic] with checks [true, false,
                    // true] yield follow items for the user id and the topic uid only. Unknown
                    // items and empty ids are dropped.
                    val uid = when (item) {
                        is RecommendUserItem -> item.user?.userId
                        is RecommendCircleItem -> item.circle?.uid
                        is RecommendTopicItem -> item.topic?.uid
                        is UnknownRecommendItem -> ""
                    }
                    if (!uid.isNullOrEmpty()) {
                        StarFollowModel(
                            type = item.type,
                            uid = uid,
                        )
                    } else null
                } else null
            }.filterNotNull()
            // A list with nothing checked still sends a request with no items.
            val response = StarFollowRequest(items = uidList)
            searchRepository.starBatchFollow(response)
        }
    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
    }

    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
    }

    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
    }

    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
    }

    override suspend fun followUser(userId: String?, follow: Boolean, uid: String?, mutationViewModel: MutationViewModel?): Int {
        // Runs on IO and returns the server's status, or 0 when it returns null. The shared
        // mutation store is notified only when the status is 1.
        return withContext(Dispatchers.IO) {
            val followStatus = usersRepository.followUser(
                FollowUserRequest(
                    userId,
                    follow,
                    uid
                )
            )
            followStatus?.let {
                // 记录用户关注更新事件到共享
                if (it == 1) {
                    mutationViewModel?.recordUserFollowUpdate(
                        userId = userId ?: "",
                        follow = !follow
                    )
                }
                return@withContext it
            } ?: 0
        }
    }
}

/**
 * The tab index that is selected before any switchTab call.
 */
const val DEFAULT_CIRCLE_SQUARE_TAB_INDEX = 0
