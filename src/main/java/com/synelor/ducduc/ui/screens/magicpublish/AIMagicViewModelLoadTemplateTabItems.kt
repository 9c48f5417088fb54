/*
 * Loads one page of templates for a tab into the view model's per-tab maps, keyed by
 * templateTabKey. A refresh resets the cursor and page index and replaces the list. A load-more
 * appends to it. The favourites tab pages by server cursor and other tabs page by index. The
 * fetching and loading-more flags are set before the request and cleared in finally.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import com.synelor.ducduc.network.request.TemplatesFavoriteListRequest
import com.synelor.ducduc.network.request.TemplatesRecommendRequest
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.utils.XMaxLog

private suspend fun AIMagicViewModel.loadTemplateTabItems(
    refresh: Boolean,
    tab: TemplateTab,
    refreshState: UltraSwipeRefreshState? = null,
    isPushType: Boolean = false
) {
    val key = templateTabKey(tab)

    // This runs from finally, so the flag set before the request is cleared whether the page is
    // stored, dropped or fails. The early returns below come before try and touch no flag.
    fun finish() {
        if (refresh) {
            refreshState?.isRefreshing = false
            dynamicTabsIsFetching[key] = false
            XMaxLog.e("TemplateAllDialog", "22222222222dynamicTabsIsFetching=${dynamicTabsIsFetching[key]}")

        } else {
            dynamicTabsIsLoadingMore[key] = false
        }
    }

    // 正在加载更多或没有更多数据时直接返回，不影响进行中的加载状态
    if (!refresh) {
        if (dynamicTabsIsLoadingMore[key] == true) return
        if (dynamicTabsHasMore[key] == false) return
    }

    try {
        if (refresh) {
            dialogAllTemplateCursor[key] = null
            refreshState?.isRefreshing = true
            dynamicTabsIsFetching[key] = true
            XMaxLog.e("TemplateAllDialog", "111111111dynamicTabsIsFetching=${dynamicTabsIsFetching[key]}")
            dynamicTabsPageIndex[key] = 0
        } else {
            dynamicTabsIsLoadingMore[key] = true
        }

        // After a refresh this is 0. After two stored pages it is 2, and the next success stores
        // 3.
        val nextPage = dynamicTabsPageIndex[key] ?: 0
        // Kept by reference so the check below can detect a refresh that replaced the list while
        // this request was in flight.
        val startData = dialogAllTemplateData[key]
        // Only push-type loads send templateType.
        val response = if (isCollectTab(tab.code)) {
            postsRepository.getTemplatesFavoriteList(
                TemplatesFavoriteListRequest(
                    number = 20,
                    cursor = dialogAllTemplateCursor[key]
                )
            )
        } else {
            postsRepository.getTemplatesRecommends(
                TemplatesRecommendRequest(
                    pageIndex = nextPage,
                    number = 20,
                    tab = tab.code,
                    type = if (isPushType) templateType else null  ,
                    scene = "home",
                )
            )
        }

        // A refresh that started during this load-more owns the list, so this page is dropped.
        if (!refresh && ((dynamicTabsPageIndex[key] ?: 0) != nextPage || dialogAllTemplateData[key] !== startData)) return

        if (refresh) {
            // On a refresh, a null response clears the tab's list. On a load-more, it leaves the
            // list unchanged.
            dialogAllTemplateData[key] = response?.items ?: emptyList()
        } else {
            val existing = dialogAllTemplateData[key] ?: emptyList()
            dialogAllTemplateData[key] = existing + (response?.items ?: emptyList())
        }

        dialogAllTemplateCursor[key] = response?.cursor
        dynamicTabsPageIndex[key] = nextPage + 1
        // A null response or missing hasMore stores false, which blocks every further load-more
        // until a refresh.
        dynamicTabsHasMore[key] = response?.hasMore == true
    } catch (e: Exception) {
        // 加载失败时忽略异常，仅重置加载状态
    } finally {
        finish()
    }
}
