/*
 * A process-wide in-memory cache that keeps the last tab list and, for each tab value, a list of
 * circle items. Both live in a singleton object, so every caller shares the same state until the
 * process ends, and nothing is saved. Every read and write logs under the CommunityCacheManager
 * tag.
 */
package com.synelor.ducduc.ui.screens.community.cache

import android.util.Log

import com.synelor.ducduc.network.response.CircleListItem
import com.synelor.ducduc.ui.screens.community.square.CommunityTabItem

object CommunityCacheManager {

    /**
     * updateTabs replaces this list as a whole. It starts empty, so isTabsEmpty returns true until
     * the first update.
     */
    private var tabs = emptyList<CommunityTabItem>()

    // 用于存储动态数据的缓存 Map
    private val dynamicDataMap = mutableMapOf<String, List<CircleListItem>>()

    fun updateTabs(newTabs: List<CommunityTabItem>) {
        tabs = newTabs
        Log.d("CommunityCacheManager", "updateTabs: " + newTabs.size)

    }

    fun getTabs(): List<CommunityTabItem> {
        Log.d("CommunityCacheManager", "getTabs: " + tabs.size)

        return tabs
    }

    fun isTabsEmpty(): Boolean {
        Log.d("CommunityCacheManager", "isTabsEmpty: " + tabs.size)

        return tabs.isEmpty()
    }

    // 以下为动态数据缓存方法
    fun updateDynamicData(tabValue: String, items: List<CircleListItem>) {
        // A second call with the same tabValue overwrites the earlier list rather than appending
        // to it.
        dynamicDataMap[tabValue] = items
        Log.d("CommunityCacheManager", "updateDynamicData: " + tabValue + " " + items.size)
        Log.d("CommunityCacheManager", "updateDynamicData: " + dynamicDataMap)
    }

    fun getDynamicData(tabValue: String): List<CircleListItem> {
        Log.d(
            "CommunityCacheManager",
            "getDynamicData   dynamicDataMap  " + dynamicDataMap
        )
        Log.d(
            "CommunityCacheManager",
            "getDynamicData: " + tabValue + "  " + dynamicDataMap[tabValue]
        )
        // An unknown tab value gives an empty list, so callers cannot tell a missing entry from a
        // cached empty one.
        return dynamicDataMap[tabValue] ?: emptyList()
    }


}
