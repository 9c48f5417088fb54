/*
 * Loads one page of posts for a tab on the recommend screen into per-tab maps on the view model. A
 * refresh resets the page index and replaces the tab's list, while a load-more appends to it. The
 * request goes to one of three repository calls, chosen by pullType, and the returned cursor is
 * kept for the next page. Cancellation is rethrown, other exceptions are only logged, and the
 * finally block resets the busy flags for the mode.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

import com.synelor.ducduc.network.request.PostsRecommendRequestV2
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.utils.DeviceUtils

internal suspend fun loadRecommendTabItemsCoroutine(refresh: Boolean, refreshState: UltraSwipeRefreshState?, model: RecommendViewModel, tabCode: String, pullType: String, pageIndex: Int) {
        try {
            // 如果是刷新，重置状态
            if (refresh) {
                refreshState?.isRefreshing = true
                model.dynamicTabsIsFetching[tabCode] = true
                model.dynamicTabsPageIndex[tabCode] = 0
            } else {
                // 如果不是刷新，检查该tab是否正在加载或已没有更多数据
                if ((model.dynamicTabsIsLoading[tabCode] ?: false) || !(model.dynamicTabsHasMore[tabCode] ?: true)) {
                    // A missing isLoading entry counts as not loading and a missing hasMore entry
                    // counts as having more, so the first load-more on a new tab goes ahead.
                    return
                }
                model.dynamicTabsIsLoading[tabCode] = true
            }
            if (model.deviceId.isNullOrEmpty()) {
                model.deviceId = DeviceUtils.getDeviceId()
            }
                // 构建请求参数
                val cursor: Long = if (refresh) 0L else (model.dynamicTabsCursor[tabCode] ?: 0L)
                // A refresh always sends cursor 0. A load-more sends the cursor stored from the
                // previous response. The pageIndex sent is the map value, which a refresh has just
                // set to 0.
                val requestParams = PostsRecommendRequestV2(
                    deviceId = model.deviceId ?: DeviceUtils.getDeviceId(),
                    number = 16,
                    tab = tabCode,
                    cursor = cursor,
                    pageIndex = model.dynamicTabsPageIndex[tabCode] ?: 0
                )
                // 根据拉取类型获取列表
                val response = when(pullType) {
                    "newest" -> {
                        model.postsRepository.getNewestPostsList(requestParams)
                    }
                    "follow" -> {
                        model.postsRepository.getFolowPostsList(requestParams)
                    }
                    else -> {
                        Log.e("switchTab", "getRecommendPostsListV3")
                        model.postsRepository.getRecommendPostsListV3(requestParams)
                    }
                }
                Log.e("switchTab", "response: $response")
                Log.e("switchTab", "cursor: ${response?.cursor}")
                // 更新游标
                model.dynamicTabsCursor[tabCode] = response?.cursor ?: cursor
                // When the response or its items are null, nothing below runs, so the tab's data,
                // hasMore and page index keep their old values.
                response?.items?.let { items ->
                    if (refresh) {
                        // 清除该tab相关的section状态
                        model.updatedSectionsByTab[tabCode]?.forEach { sectionName ->
                            model.recommendSectionSelectedItemIndexMap.remove(sectionName)
                        }
                        // On refresh, the selection and loaded-extra indices recorded for this
                        // tab's sections are dropped, so old positions are not applied to the new
                        // list.
                        model.updatedSectionsByTab.remove(tabCode)

                        model.updatedLoadedSectionsByTab[tabCode]?.forEach { sectionName ->
                            model.recommendSectionLoadedExtraIdIndexMap.remove(sectionName)
                        }
                        model.updatedLoadedSectionsByTab.remove(tabCode)

                        model.dynamicTabsData[tabCode] = items
                    } else {
                        model.dynamicTabsData[tabCode] = (model.dynamicTabsData[tabCode] ?: emptyList()) + items
                    }
                    // An empty page marks the tab as exhausted, which makes later load-more calls
                    // return early at the check above.
                    model.dynamicTabsHasMore[tabCode] = items.isNotEmpty()
                    // This uses the pageIndex argument, not the map value that was sent. For
                    // example, a refresh called with pageIndex 3 sends 0 but stores 4.
                    model.dynamicTabsPageIndex[tabCode] = (pageIndex) + 1

                    // 保存分页状态
                    model.savePaginationState()
                }
            // Only a follow response can turn on the no-follow empty state, when followNumber is 0
            // or less. A follow response without extra leaves the flag unchanged.
            if (pullType == "follow") {
                response?.extra?.let { extra ->
                    if (extra.followNumber <= 0) {
                        model.isShowNoFollowWhenDataEmpty = true
                    } else {
                        model.isShowNoFollowWhenDataEmpty = false
                    }
                }
            } else {
                model.isShowNoFollowWhenDataEmpty = false
            }
        } catch (e: Exception) {
            // Rethrown so that coroutine cancellation propagates instead of being logged as a
            // failed load.
            if (e is CancellationException) throw e
            // 记录异常，状态在 finally 中复位
            Log.e("switchTab", "load tab items failed", e)
        } finally {
            if (refresh) {
                refreshState?.isRefreshing = false
                model.dynamicTabsIsFetching[tabCode] = false
            } else {
                model.dynamicTabsIsLoading[tabCode] = false
            }
        }
    }
