/*
 * Keeps the state behind a tabbed material picker, with one list of material items per tab and
 * paging driven by the server. `init` fetches the tab list and gives each new tab empty data,
 * `hasMore = true` and cleared flags, all in snapshot maps keyed by `tabKey`. `switchTab` sets
 * `currentTab` and loads a first page when the tab has none. `loadPosts` and `loadMorePosts` act
 * on `currentTab` through `loadDynamicTabPosts`, which replaces or appends items and resets the
 * flags in `finally`. Until `init` has filled the tabs and `switchTab` has chosen one, the load
 * calls do nothing.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import android.util.Log
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.network.request.MaterialLibRequest
import com.synelor.ducduc.network.response.MaterialLibItem
import com.synelor.ducduc.repository.AssetRepository
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.community.square.CommunityTabItem
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All per-tab state sits in Compose snapshot collections, so a composable that reads it through
 * the getters recomposes when a load changes it.
 */
@HiltViewModel
class HotMaterialViewModel @Inject constructor(
    private val assetRepository: AssetRepository
) : ViewModel() {

    // --- 标签相关 ---
    private val communityTabs = mutableStateListOf<CommunityTabItem>() // 标签列表
    val tabScrollStatesMap = mutableStateMapOf<String, LazyGridState>() // 标签滚动状态
    var selectedTabIndex by mutableIntStateOf(0) // 当前选中的标签索引
    // --- 标签帖子数据相关 (通用 Map) ---
    private val dynamicTabsData = mutableStateMapOf<String, List<MaterialLibItem>>() // 标签帖子数据
    /**
     * A `false` here is the only thing that stops load-more for a tab, and the getter treats a
     * missing key as `true`.
     */
    private val dynamicTabsHasMore = mutableStateMapOf<String, Boolean>() // 标签是否有更多数据
    private val dynamicTabsIsLoading = mutableStateMapOf<String, Boolean>() // 标签是否加载更多中
    /**
     * This is set only by a refresh, and while it is `true` both refresh and load-more requests
     * for the tab are dropped.
     */
    private val dynamicTabsIsFetching = mutableStateMapOf<String, Boolean>() // 标签是否刷新中
    var currentTab: CommunityTabItem? by mutableStateOf(null)
    /**
     * Reset to the current time on each `switchTab` whose index passes the size check.
     */
    var lastStayInTimeStamp by mutableLongStateOf(System.currentTimeMillis())

    // ================================= 方法定义 =================================
    fun init(scope: CoroutineScope = viewModelScope) //从远端获取标签
    {
        Log.d("loadDynamicTabPosts", "init")
        // A `null` tab response becomes an empty list, so nothing in the maps changes.
        scope.launch {
            val tabs = assetRepository.getMaterialLibTabs()
            val dynamicTabs = tabs?.map { tab ->
                CommunityTabItem(
                    title = tab.label,
                    id = tab.code,
                    pullType = tab.pullType,
                    value = tab.code
                )
            } ?: emptyList()

            // The old tabs are cleared only when the new list has entries, so an empty or failed
            // fetch keeps the tabs already shown.
            if (dynamicTabs.isNotEmpty()) {
                communityTabs.clear()
            }
            communityTabs.addAll(dynamicTabs)
            // 为尚无数据的标签初始化各状态
            dynamicTabs.forEach { tab ->
                if (dynamicTabsData[tab.tabKey] == null) {
                    dynamicTabsData[tab.tabKey] = emptyList()
                    dynamicTabsHasMore[tab.tabKey] = true
                    dynamicTabsIsLoading[tab.tabKey] = false
                    dynamicTabsIsFetching[tab.tabKey] = false
                }
            }
        }
    }

    fun getCommunityTabs(): SnapshotStateList<CommunityTabItem> {
        return communityTabs
    }

    fun isFetching(): Boolean {
        // With no current tab this reports `false`, even though the per-key getter below defaults
        // to `true`.
        return currentTab?.let { dynamicTabsIsFetching[it.tabKey] } ?: false
    }

    fun getDynamicTabPosts(tabKey: String): List<MaterialLibItem> {
        return dynamicTabsData[tabKey] ?: emptyList()
    }

    fun getDynamicTabLoadingMore(tabKey: String): Boolean {
        return dynamicTabsIsLoading[tabKey] ?: false
    }

    fun getDynamicTabHasMore(tabKey: String): Boolean {
        return dynamicTabsHasMore[tabKey] ?: true
    }

    fun getDynamicTabIsFetching(tabKey: String): Boolean {
        // An unknown key reads as fetching here, for example a tab that `init` has not registered
        // yet.
        return dynamicTabsIsFetching[tabKey] ?: true
    }

    // 通用动态标签帖子加载
    fun loadPosts(
        refresh: Boolean = true,
        scope: CoroutineScope = viewModelScope,
        pullRefreshState: UltraSwipeRefreshState? = null,
        filterMediaType: MediaType
    ) {
        // This is a no-op until `switchTab` has set `currentTab`.
        currentTab?.let { tab ->
            loadDynamicTabPosts(tab, refresh, scope, pullRefreshState,filterMediaType)
        }
    }

    fun loadMorePosts(scope: CoroutineScope = viewModelScope, filterMediaType: MediaType) {
        loadPosts(refresh = false, scope = scope, filterMediaType = filterMediaType)
    }

    fun switchTab(index: Int, scope: CoroutineScope = viewModelScope, pullRefreshState: UltraSwipeRefreshState? = null,
                  filterMediaType: MediaType) {
        Log.d("loadDynamicTabPosts", "switchTab")
        // An index at or past the tab count is ignored, and no state changes.
        if (index < communityTabs.size) {
            //记录进去的时间戳
            lastStayInTimeStamp = System.currentTimeMillis()
            currentTab = communityTabs[index]
            selectedTabIndex = index // Update the index
            val tab = communityTabs[index]
            Log.d("loadDynamicTabPosts", "currentTab   ${currentTab}")
            Log.d("loadDynamicTabPosts", "selectedTabIndex   ${selectedTabIndex}")

            val data = dynamicTabsData[tab.tabKey] ?: emptyList()
            val isFetching = dynamicTabsIsFetching[tab.tabKey] ?: false
            Log.d("loadDynamicTabPosts", "isFetching   ${isFetching}")

            // Going back to a tab that already has items, or whose refresh is in flight, keeps its
            // data and sends no request.
            if (data.isEmpty() && !isFetching) {
                loadDynamicTabPosts(tab, true, scope, pullRefreshState,filterMediaType)
            }
        }
    }

    /**
     * 动态标签帖子加载
     */
    private fun loadDynamicTabPosts(
        tab: CommunityTabItem,
        refresh: Boolean = true,
        scope: CoroutineScope = viewModelScope,
        pullRefreshState: UltraSwipeRefreshState? = null,
        filterMediaType: MediaType
    ) {
        val tabValue = tab.value
        val pullType = tab.pullType
        val tabKey = tab.tabKey
        Log.d(
            "loadDynamicTabPosts",
            "loadDynamicTabPosts tabValue: ${tabValue} pullType: ${pullType} tabKey:${tabKey}"
        )
        // This check runs before the coroutine starts, so a refresh in progress blocks even a
        // load-more call for the same tab.
        val isFetching = dynamicTabsIsFetching[tabKey] ?: false
        Log.d("loadDynamicTabPosts", "isFetching ： ${isFetching}")
        if (isFetching) { // 如果正在 fetching, 不重复请求
            return
        }
        scope.launch {
            // This records whether this call set the loading flag, so `finally` only clears a flag
            // it owns.
            var loadingClaimed = false
            try {
                Log.d("loadDynamicTabPosts", "refresh ： ${refresh}")
                if (refresh) {
                    pullRefreshState?.isRefreshing = true // 刷新状态
                    dynamicTabsIsFetching[tabKey] = true
                } else {
                    val isLoadingMore = dynamicTabsIsLoading[tabKey] ?: false
                    val hasMore = dynamicTabsHasMore[tabKey] ?: true
                    // An early return here still runs `finally`, but with `loadingClaimed` false
                    // the other request's flag stays set.
                    if (isLoadingMore || !hasMore) { // 如果正在加载更多或没有更多数据, 不重复请求
                        return@launch
                    }
                    dynamicTabsIsLoading[tabKey] = true
                    loadingClaimed = true
                }

                // A refresh sends an empty history, while a load-more sends the `md5` of every
                // item loaded so far. With 40 items shown, the request carries 40 `md5` values.
                val excludedResIds = if (refresh) {
                    emptyList()
                } else {
                    dynamicTabsData[tabKey]?.map { it.md5 }
                }

                // The page size is fixed at 20. `collect` and `hot` come from the tab's
                // `pullType`, and `types` is `null` when the filter is `MediaType.ALL`.
                val response = assetRepository.getMaterialLibItems(
                    request = MaterialLibRequest(
                        number = 20,
                        collect = pullType == "collect",
                        types = if (filterMediaType != MediaType.ALL) listOf(filterMediaType.typeName) else null,
                        tab = tabValue,
                        hot = pullType == "hot",
                        history = excludedResIds ?: emptyList()
                    )
                )
                Log.d("community", "@@ 获取动态 tab response：${response}")

                // A `null` response or `null` items leaves both the data and `hasMore` unchanged.
                response?.let {
                    it.items?.let { items ->
                        if (refresh) {
                            dynamicTabsData[tabKey] = items
                        } else {
                            val currentPosts = dynamicTabsData[tabKey] ?: emptyList()
                            dynamicTabsData[tabKey] = currentPosts + items
                        }
                        // This compares the server's `total` with `pageSize`, not with the item
                        // count loaded. With `total` 35 and `pageSize` 20 it gives `true`, and
                        // with `total` 20 and `pageSize` 20 it gives `false`.
                        dynamicTabsHasMore[tabKey] =
                            it.total > it.pageSize
                    }
                }

            } catch (e: Exception) {
                // 请求失败时忽略，状态在 finally 中复位
            } finally {
                // This runs on success, on a swallowed exception and on an early return. A load-more
                // clears the loading flag only if it set it, so an early return leaves the flag of
                // the request still in flight.
                if (refresh) {
                    pullRefreshState?.isRefreshing = false // 刷新状态
                    dynamicTabsIsFetching[tabKey] = false
                } else if (loadingClaimed) {
                    dynamicTabsIsLoading[tabKey] = false
                }
            }
        }
    }
}
