/*
 * Backs a search screen by holding Compose state for the query field, the selected tab, and five
 * per-tab result lists with paging flags, plus a per-user search history kept through
 * AppDatabase's searchHistoryDao. performSearch stores the query in history, empties every tab,
 * and then fetches only the current tab through searchByTabInner. That call goes to one per-tab
 * method, which sends searchRepository.search a SearchRequest with the query, the tab value, a
 * size of 20 and the ids already shown. A refresh replaces that tab's list and a load-more appends
 * to it, while switching tabs fetches a tab only when its list is empty. Like, follow, collect and
 * content changes are applied to searchPosts and searchUsers either directly after a request or
 * from records held in a MutationViewModel.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewModelScope

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.database.entity.SearchHistory
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.SearchRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.circles
import com.synelor.ducduc.network.response.posts
import com.synelor.ducduc.network.response.templates
import com.synelor.ducduc.network.response.topics
import com.synelor.ducduc.network.response.users
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.utils.update.PostCollectUtils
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
 * 搜索页面ViewModel
 * 
 * 功能说明：
 * 1. 管理搜索页面的所有状态和业务逻辑
 * 2. 处理多标签搜索（圈子、话题、用户、模板、帖子）
 * 3. 管理搜索历史记录（本地存储）
 * 4. 处理帖子互动（点赞、关注、收藏）
 * 5. 支持分页加载和下拉刷新
 */
@HiltViewModel
class SearchViewModel @Inject constructor(

    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    private val searchRepository: SearchRepository,
    private val database: AppDatabase,
    private val sharedViewModel: SharedViewModel,
    toaster: Toaster,
    shareUtils: ShareUtils
) : BasePostViewModel(
    postsRepository = postsRepository,
    usersRepository = usersRepository,
    shareUtils = shareUtils,
    toaster = toaster
) {
    
    // ==================== 对话框状态 ====================
    
    /**
     * 是否显示清空历史对话框
     */
    var showClearDialog by mutableStateOf(false)
    
    /**
     * 显示清空历史对话框
     */
    fun handleShowClearDialog() {
        // Only sets the flag; the history itself is cleared by clearSearchHistory, which is a
        // separate call.
        showClearDialog = true
    }
    
    /**
     * 隐藏清空历史对话框
     */
    fun handleHideClearDialog() {
        showClearDialog = false
    }
    
    // ==================== 搜索相关状态 ====================
    
    /**
     * 搜索查询文本
     */
    var searchQuery by mutableStateOf(TextFieldValue(""))
        /**
         * The text and selection change only through updateSearchQuery and
         * updateSearchQueryWithCursorAtEnd.
         */
        private set
    
    /**
     * 当前选中的搜索标签
     */
    var currentTab by mutableStateOf<SearchTabItem>(SearchTabItem.Circles)
        /**
         * switchTab is the only writer, so the first search of a new instance targets Circles.
         */
        private set

    // 圈子搜索结果
    var searchCircles by mutableStateOf<List<CircleModel>>(emptyList())
        /**
         * Each of the five tabs has the same group of four fields: the list; hasMore, which stays
         * true until a response reports more as false; isLoadingMore, set while an append request
         * runs; and isSearching, set while a replacing request runs.
         */
        private set
    /**
     * Starts true so that the first load-more on a tab is not rejected before any response has
     * arrived.
     */
    var hasMoreCircles by mutableStateOf(true)
        private set
    var isLoadingMoreCircles by mutableStateOf(false)
        private set
    var isSearchingCircles by mutableStateOf(false)
        private set

    // 话题搜索结果
    var searchTopics by mutableStateOf<List<TopicModel>>(emptyList())
        private set
    var hasMoreTopics by mutableStateOf(true)
        private set
    var isLoadingMoreTopics by mutableStateOf(false)
        private set
    var isSearchingTopics by mutableStateOf(false)
        private set

    // 用户搜索结果
    var searchUsers by mutableStateOf<List<UserModel>>(emptyList())
        private set
    var hasMoreUsers by mutableStateOf(true)
        private set
    var isLoadingMoreUsers by mutableStateOf(false)
        private set
    var isSearchingUsers by mutableStateOf(false)
        private set

    // 模板搜索结果
    var searchTemplates by mutableStateOf<List<Template>>(emptyList())
        private set
    var hasMoreTemplates by mutableStateOf(true)
        private set
    var isLoadingMoreTemplates by mutableStateOf(false)
        private set
    var isSearchingTemplates by mutableStateOf(false)
        private set

    // 帖子搜索结果
    var searchPosts by mutableStateOf<List<PostModel>>(emptyList())
        private set
    var hasMorePosts by mutableStateOf(true)
        private set
    var isLoadingMorePosts by mutableStateOf(false)
        private set
    var isSearchingPosts by mutableStateOf(false)
        private set
    
    /**
     * 搜索历史记录
     */
    var searchHistory by mutableStateOf<List<String>>(emptyList())
        /**
         * Holds only the query strings, in the order getSearchHistory returns them, and is
         * reloaded from the database after each save or removal.
         */
        private set
    
    /**
     * 是否显示搜索结果
     */
    var showSearchResults by mutableStateOf(false)
    
    // ==================== 初始化 ====================
    
    init {
        // 加载搜索历史
        loadSearchHistory()
    }

    // 热门话题（独立于搜索帖子）
    var hotTopics by mutableStateOf<List<TopicModel>?>(listOf())
    
    // ==================== 搜索相关方法 ====================
    
    /**
     * 更新搜索查询
     */
    fun updateSearchQuery(query: TextFieldValue) {
        // Only an empty text resets the screen, and typing non-empty text never starts a search.
        // Because the check is isEmpty and not isBlank, a field holding only spaces keeps the
        // current results visible.
        searchQuery = query
        
        // 如果输入框内容为空，自动返回推荐页面
        if (query.text.isEmpty()) {
            showSearchResults = false
            clearSearchResults()
        }
    }
    
    /**
     * 更新搜索查询并设置光标位置到文本末尾
     */
    fun updateSearchQueryWithCursorAtEnd(text: String) {
        // The selection is collapsed at the end of the text, so "cat" gets TextRange(3) and the
        // cursor sits after the last character when performSearch writes a passed-in query into
        // the field.
        searchQuery = TextFieldValue(
            text = text,
            selection = TextRange(text.length)
        )
    }
    
    /**
     * 执行搜索
     */
    fun performSearch(query: String = searchQuery.text) {
        // A blank query such as "   " does nothing: no history entry is written, and the results
        // and the tab flags stay as they were.
        if (query.isNotBlank()) {
            // 更新搜索框的显示文本
            updateSearchQueryWithCursorAtEnd(query)
            // The request reads searchQuery.text, which was just set to the untrimmed query, while
            // the history entry is stored trimmed.
            showSearchResults = true
            // 保存到搜索历史
            saveToSearchHistory(query)
            // 清空旧结果并搜索当前标签
            clearSearchResults()
            // The lists were emptied just before this launch, so the empty check in
            // searchByTabInner lets the fetch run without force. The other tabs stay empty until
            // switchTab fetches them.
            viewModelScope.launch{
                searchByTabInner(currentTab,true)
            }
        }
    }
    /**
     * 下拉刷新搜索结果
     */
    fun pullRefresh(query: String = searchQuery.text) {
       // The search always reads searchQuery.text and the current tab, and runs as a forced
       // refresh. A non-empty list on the current tab is therefore reloaded.
       viewModelScope.launch{
           // refresh is true, so the per-tab method replaces the list and toggles its isSearching
           // flag rather than isLoadingMore.
           searchByTabInner(currentTab,true,true)
       }
    }
    
    /**
     * 切换搜索标签
     */
    fun switchTab(tab: SearchTabItem) {
        // Selecting the tab that is already shown neither changes state nor sends a request.
        if (tab != currentTab) {
            currentTab = tab
            // 如果当前有搜索结果，重新搜索新标签
            if (showSearchResults && searchQuery.text.isNotBlank()) {
                // force is false, so a tab that already holds results for this query keeps them.
                // After performSearch, each tab is fetched once when first viewed, and again on
                // later visits only while its list is still empty.
                viewModelScope.launch { searchByTabInner(tab,true,false) }
            }
        }
    }

    /**
     * 加载更多搜索结果
     */
    fun loadMore(){
        // Nothing loads before results are shown or while the field is blank.
        if(searchQuery.text.isNotBlank() && showSearchResults){
            viewModelScope.launch {
                // refresh is false, so results are appended; force is needed because the list is
                // normally non-empty. The per-tab method then decides through its isLoadingMore
                // and hasMore checks whether a request is actually sent.
                searchByTabInner(currentTab,false,true)
            }
        }
    }

    /**
     * 根据当前标签搜索内容
     * @param refresh 是否刷新搜索结果，为true时会用新数据替换现有数据
     * @param tab 当前搜索标签
     * @param force 为true时即使已有数据也会发起请求
     */
    private suspend fun searchByTabInner(tab: SearchTabItem, refresh: Boolean,force:Boolean=false) {
        // Every branch reads searchQuery.text at call time, so the request carries whatever the
        // field holds at that moment, not the text of the last performSearch.
        when (tab) {
            SearchTabItem.Circles -> {
                // A tab that already holds results is not fetched again unless force is set, so
                // switching back to a tab shows its cached list. Load-more and pull-refresh pass
                // force, which is needed because their list is never empty.
                if(searchCircles.isEmpty() || force){
                    searchCirclesInternal(searchQuery.text,refresh)
                }
            }
            SearchTabItem.Topics -> {
                if(searchTopics.isEmpty() || force){
                    searchTopicsInternal(searchQuery.text,refresh)
                }
            }
            SearchTabItem.Users -> {
                if(searchUsers.isEmpty() || force){
                    searchUsersInternal(searchQuery.text,refresh)
                }
            }
            SearchTabItem.Templates -> {
                if(searchTemplates.isEmpty() || force){
                    searchTemplatesInternal(searchQuery.text,refresh)
                }
            }
            SearchTabItem.Posts -> {
                if(searchPosts.isEmpty() || force){
                    searchPostsInternal(searchQuery.text,refresh)
                }
            }
        }
    }
    
    /**
     * 搜索圈子
     */
    private suspend fun searchCirclesInternal(query: String,refresh: Boolean) {
        // 如果正在刷新数据，则直接更新状态，否则判断是否正在加载更多，或者已经没有更多圈子了，如果是，则直接返回
        if(refresh){
            // A refresh skips the in-flight and hasMore checks, so it is sent even while another
            // request for this tab is still running.
            isSearchingCircles = true
        }else{
            // A load-more returns early, before the try block, if one is already running or the
            // server reported no more. Because of that early return, the finally block does not
            // run and no flag is touched.
            if(isLoadingMoreCircles) return
            if(!hasMoreCircles) return
            isLoadingMoreCircles = true
        }
        try {
            val searchType = SearchTabItem.Circles.value
            // 如果正在刷新数据，发送空数组，否则发送已有圈子的uid数组
            val uids = if (refresh) emptyList() else searchCircles.map{it.uid}
            // 20 is the requested count for every tab.
            val request = SearchRequest(query, searchType, 20, uids)
            val response = searchRepository.search(request)
            // A null response leaves both the list and hasMore unchanged, and the finally block
            // still clears the loading flag.
            response?.let{ value ->
                if(refresh) searchCircles = value.circles else searchCircles = searchCircles.plus(value.circles)
                // Once this flag is false, every later load-more for the tab returns early until
                // clearSearchResults sets it back to true.
                hasMoreCircles = value.more
                println("@@ has more ${hasMoreCircles}")
            }

        } catch (e: Exception) {
            // 搜索失败时保留现有结果
        } finally {
            // Clears whichever flag was set at the start, including after an exception or a null
            // response, so the loading indicators do not stay on.
            if(refresh) isSearchingCircles = false else isLoadingMoreCircles=false
        }
    }
    
    /**
     * 搜索话题
     */
    private suspend fun searchTopicsInternal(query: String,refresh: Boolean) {
        // 如果正在刷新，则直接更新isSearchingTopics，否则判断isSearchingTopics、isLoadingMoreTopics或者hasMoreTopics，如果是，则直接返回
        if(refresh){
            isSearchingTopics = true
        }else{
            // For topics, a load-more is also refused while a topics refresh is in flight.
            if(isLoadingMoreTopics || isSearchingTopics) return
            if(!hasMoreTopics) return
            isLoadingMoreTopics = true
        }
        try {
            val searchType = SearchTabItem.Topics.value
            // 如果正在刷新数据，发送空数组，否则发送已有话题的uid数组
            val uids = if(refresh) emptyList() else searchTopics.map { it.uid }
            val request = SearchRequest(query, searchType, 20, uids)
            val response = searchRepository.search(request)
            response?.let{ value ->
                if(refresh) searchTopics = value.topics else searchTopics = searchTopics.plus(value.topics)
                hasMoreTopics = value.more
                println("@@ has more ${hasMoreTopics}")
            }

        } catch (e: Exception) {
            // 搜索失败时保留现有结果
        }finally {
            if(refresh) isSearchingTopics = false else isLoadingMoreTopics=false
        }
    }
    
    /**
     * 搜索用户
     */
    private suspend fun searchUsersInternal(query: String,refresh: Boolean) {
        if(refresh){
            isSearchingUsers = true
        }else{
            if(isLoadingMoreUsers) return
            if(!hasMoreUsers) return
            isLoadingMoreUsers = true
        }
        try {
            val searchType = SearchTabItem.Users.value
            // 如果正在刷新数据，发送空数组，否则发送已有用户的userId数组
            val uids = if(refresh) emptyList() else searchUsers.map { it.userId }
            val request = SearchRequest(query, searchType, 20,uids)
            val response = searchRepository.search(request)
            response?.let { value ->
                if(refresh) searchUsers = value.users else searchUsers += value.users;
                hasMoreUsers = value.more
                println("@@ has more ${hasMoreUsers}")
            }

        } catch (e: Exception) {
            // 搜索失败时保留现有结果
        }finally {
            if(refresh) isSearchingUsers = false else isLoadingMoreUsers=false
        }

    }

    /**
     * 搜索模板
     */
    private suspend fun searchTemplatesInternal(query: String,refresh: Boolean) {
        if(refresh){
            isSearchingTemplates = true
        }else{
            if(isLoadingMoreTemplates) return
            if(!hasMoreTemplates) return
            isLoadingMoreTemplates = true
        }
        try {
            val searchType = SearchTabItem.Templates.value
            // 如果正在刷新数据，发送空数组，否则发送已有模板的uid数组
            val uids = if(refresh) emptyList() else searchTemplates.map { it.uid }
            val request = SearchRequest(query, searchType, 20,uids)
            val response = searchRepository.search(request)
            response?.let { value ->
                if(refresh) searchTemplates = value.templates else searchTemplates += value.templates;
                hasMoreTemplates = value.more
                println("@@ has more ${hasMoreTemplates}")
            }

        } catch (e: Exception) {
            // 搜索失败时保留现有结果
        }finally {
            if(refresh) isSearchingTemplates = false else isLoadingMoreTemplates=false
        }
    }

    /**
     * 搜索帖子
     */
    private suspend fun searchPostsInternal(query: String,refresh: Boolean) {
        if(refresh){
            isSearchingPosts = true
        }else{
            if(isLoadingMorePosts) return
            if(!hasMorePosts) return
            isLoadingMorePosts = true
        }
        try {
            val searchType = SearchTabItem.Posts.value
            // 如果正在刷新数据，发送空数组，否则发送已有帖子的uid数组
            val uids = if(refresh) emptyList() else searchPosts.map { it.uid }
            // Post results are paged the same way, with the uids of the posts already listed.
            val request = SearchRequest(query, searchType, 20, uids )
            val response = searchRepository.search(request)
            response?.let{ value ->
               if(refresh) searchPosts = value.posts else searchPosts += value.posts
               hasMorePosts = value.more
            }

        } catch (e: Exception) {
            // 搜索失败时保留现有结果
        } finally {
            if(refresh) isSearchingPosts = false else isLoadingMorePosts=false
        }
    }
    
    /**
     * 清空搜索结果，主要在发起新搜索请求时调用
     */
    fun clearSearchResults() {
        // Resets all five tabs, not just the current one, so each tab fetches again for a new
        // query when first shown. The isSearching and isLoadingMore flags are left as they are.
        hasMoreCircles = true
        hasMoreTopics = true
        hasMoreUsers = true
        hasMoreTemplates = true
        hasMorePosts = true
        searchCircles = emptyList()
        searchTopics = emptyList()
        searchUsers = emptyList()
        searchTemplates = emptyList()
        searchPosts = emptyList()
    }
    
    // ==================== 搜索历史管理（数据库存储） ====================
    
    /**
     * 保存到搜索历史（数据库存储）
     */
    private fun saveToSearchHistory(query: String) {
        // A query made of spaces is dropped even when the caller did not check for it.
        val trimmedQuery = query.trim()
        if (trimmedQuery.isNotBlank()) {
            // 异步保存到数据库
            viewModelScope.launch {
                // This is null when sharedViewModel.me is null, and it is passed to the DAO as is.
                val userId = getCurrentUserId()
                // The reload runs in the same coroutine after the save completes, so the visible
                // history already reflects the deduplication and the trimming done in
                // saveSearchHistoryToDB.
                saveSearchHistoryToDB(trimmedQuery, userId)
                // 重新加载历史记录到内存
                loadSearchHistory()
            }
        }
    }
    
    /**
     * 加载搜索历史（从数据库）
     */
    private fun loadSearchHistory() {
        // Runs in its own coroutine, so when it is called from init the history arrives after
        // construction. The user id is read when the coroutine runs.
        viewModelScope.launch {
            val userId = getCurrentUserId()
            searchHistory = getSearchHistoryFromDB(userId)
        }
    }
    
    /**
     * 清空搜索历史（从数据库）
     */
    fun clearSearchHistory() {
        // The in-memory list is emptied at once, before the database call. If that call fails, the
        // failure is only logged and the entries return on the next load.
        searchHistory = emptyList()
        // 异步从数据库清空
        viewModelScope.launch {
            val userId = getCurrentUserId()
            clearSearchHistoryFromDB(userId)
        }
    }
    
    /**
     * 从历史记录中删除指定项（从数据库）
     */
    fun removeFromHistory(query: String) {
        // Removes every entry equal to the query right away. The later reload from the database
        // then replaces this list with what the database actually holds.
        searchHistory = searchHistory.filter { it != query }
        // 异步从数据库删除
        viewModelScope.launch {
            val userId = getCurrentUserId()
            removeSearchHistoryFromDB(query, userId)
            // 重新加载历史记录
            loadSearchHistory()
        }
    }
    
    // ==================== 用户信息 ====================

    
    /**
     * 获取当前用户ID（用于数据库操作）
     */
    private fun getCurrentUserId(): String? {
        // Returns null when sharedViewModel.me is null, in which case every history operation
        // passes a null userId.
        return sharedViewModel.me?.userId
    }
    
    // ==================== 帖子点赞功能 ====================
    
    /**
     * 点赞帖子
     */
    suspend fun likePost(postId: String, page: Int? = null,type:String? = "Like",mutationViewModel: MutationViewModel) {
        // The request runs on the IO dispatcher, and the caller suspends until both the request
        // and the list update have finished.
        withContext(Dispatchers.IO) {
            val request = PostsLikeRequest(
                postId = postId,
                type = type ?: "Like"
            )
            // A null result leaves searchPosts unchanged and records nothing in mutationViewModel.
            val updated =postsRepository.likePost(request)
            if(updated != null){
                // 安全获取对应类型的更新后点赞数
                val num = PostLikeUtils.getLikeNumByType(updated,type)
                val likeType = type ?: "Like"
                // 记录点赞更新到MutationViewModel
                mutationViewModel.recordPostLikeUpdate(postId, likeType, true, num)
                // 更新当前搜索结果列表中的点赞数
                searchPosts = PostLikeUtils.updatePostsList(searchPosts, postId, num, likeType)
            }
        }
    }
    
    /**
     * 从共享的MutationViewModel应用内容更新到搜索数据
     */
    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // 应用内容更新到搜索结果中的帖子
        searchPosts = PostContentUtils.applyContentUpdatesToList(
            searchPosts, 
            mutationViewModel.contentUpdatedPosts
        )
    }
    
    /**
     * 从共享的MutationViewModel应用点赞更新到搜索列表
     */
    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // 应用点赞更新到搜索列表
        searchPosts = PostLikeUtils.applyLikeUpdatesToList(
            searchPosts, 
            mutationViewModel.likeUpdatedPosts
        )
    }
    
    /**
     * 从共享的MutationViewModel应用关注更新到搜索列表
     */
    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // 应用关注更新到帖子列表中的用户信息
        val updatedPostsWithFollow = UserFollowUtils.applyFollowUpdatesToPostsList(
            searchPosts, 
            mutationViewModel.followUpdatedUsers
        )
        // Posts are updated first and users second, and both read the same followUpdatedUsers
        // data.
        searchPosts = updatedPostsWithFollow

        // 应用关注更新到用户列表中的用户信息
        searchUsers = UserFollowUtils.applyFollowUpdatesToUsers(
            searchUsers, 
            mutationViewModel.followUpdatedUsers
        )

    }
    
    // ==================== 关注用户功能 ====================
    
    /**
     * 关注用户
     */
    suspend fun followUser(userId: String, follow: Boolean,mutationViewModel: MutationViewModel):Int? {
        // Returns the repository result unchanged to the caller. Only a result of exactly 1
        // changes the local lists and records the follow; any other value, including null, passes
        // through without side effects.
        return withContext(Dispatchers.IO) {

            val request  = FollowUserRequest(
                uid = userId,
                unfollow = !follow
            )
            val result = usersRepository.followUser(request)
            if(result == 1){
                // The local lists are changed before the update is recorded in mutationViewModel.
                updateRelatedPostFollowStatus(userId,follow)
                // 记录关注更新到MutationViewModel
                mutationViewModel.recordUserFollowUpdate(userId, follow)
            }
            result
        }
    }

    /**
     * 更新与指定用户相关的帖子的关注状态
     */
    private fun updateRelatedPostFollowStatus(userId: String,follow: Boolean){
        // Every post whose author matches gets the new follow value, and fansNumber is shifted by
        // one with null counted as 0. For example, null becomes 1 on follow and 5 becomes 4 on
        // unfollow.
        searchPosts = searchPosts.map {
            if (it.userInfo.userId == userId) {
                it.copy(
                    userInfo = it.userInfo.copy(
                        follow = follow,
                        fansNumber = (it.userInfo.fansNumber ?: 0) + if (follow) 1 else -1
                    )
                )
            } else {
                it
            }
        }
        // Copies every user, but only the matching userId gets a new follow value and a count
        // changed by plus or minus one with the same null-as-0 rule. The other users keep their
        // values.
        searchUsers = searchUsers.map{
            it.copy(
                follow = if(it.userId == userId) follow else it.follow,
                fansNumber = if(it.userId == userId) (it.fansNumber?:0) + if(follow) 1 else -1 else it.fansNumber
            )
        }
    }
    
    // ==================== 收藏功能 ====================
    
    /**
     * 从共享的MutationViewModel应用收藏更新到搜索列表
     */
    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // 应用收藏更新到搜索列表
        searchPosts = PostCollectUtils.applyCollectUpdatesToPostsList(
            searchPosts, 
            mutationViewModel.collectUpdatedPosts
        )
    }

    
    // ==================== 数据库操作方法 ====================
    
    /**
     * 保存搜索历史到数据库
     */
    private suspend fun saveSearchHistoryToDB(query: String, userId: String? = null) {
        // The order matters: deleting the same query first makes a repeated search move to the
        // newest entry instead of being stored twice, and the trim runs last so it counts the new
        // entry. Any failure is logged and skipped, and the caller then reloads whatever was
        // stored.
        try {
            database?.searchHistoryDao()?.run {
                // 删除重复的搜索记录
                deleteByQuery(query, userId)
                // 插入新的搜索记录
                insertSearchHistory(
                    SearchHistory(
                        query = query,
                        userId = userId
                    )
                )
                // 清理旧记录，只保留最新的20条
                cleanOldHistory(userId, 20)
            }
        } catch (e: Exception) {
            // 保存失败
            Timber.w(e, "保存搜索历史失败")
        }
    }
    
    /**
     * 从数据库获取搜索历史
     */
    private suspend fun getSearchHistoryFromDB(userId: String? = null): List<String> {
        return try {
            // A null DAO or null list gives an empty history, and the query strings keep the DAO's
            // order.
            val historyList = database?.searchHistoryDao()?.getSearchHistory(userId)
            historyList?.map { it.query } ?: emptyList()
        } catch (e: Exception) {
            // 获取失败
            Timber.w(e, "获取搜索历史失败")
            // A read failure is logged and yields an empty list, which loadSearchHistory then
            // shows in place of the previous history.
            emptyList()
        }
    }
    
    /**
     * 从数据库删除搜索历史
     */
    private suspend fun removeSearchHistoryFromDB(query: String, userId: String? = null) {
        try {
            // Uses the same deleteByQuery as the deduplication step in saveSearchHistoryToDB, so
            // it matches on the exact query string and user id.
            database?.searchHistoryDao()?.deleteByQuery(query, userId)
        } catch (e: Exception) {
            // 删除失败
            Timber.w(e, "删除搜索历史失败")
        }
    }
    
    /**
     * 清空数据库中的搜索历史
     */
    private suspend fun clearSearchHistoryFromDB(userId: String? = null) {
        try {
            // Only the entries stored for this userId are targeted.
            database?.searchHistoryDao()?.clearSearchHistory(userId)
        } catch (e: Exception) {
            // 清空失败
            Timber.w(e, "清空搜索历史失败")
        }
    }

    /**
     * 获取热门话题（独立接口，避免耦合于搜索帖子）
     */
    fun getHotTopics(scope: CoroutineScope = viewModelScope) {
        // A caller may pass another scope. With the default viewModelScope, the request is
        // cancelled when the ViewModel is cleared.
        scope.launch{
           // Whatever the repository returns replaces the list, with no merging with earlier
           // topics.
           hotTopics =  searchRepository.getHotTopics()
        }
    }


}
