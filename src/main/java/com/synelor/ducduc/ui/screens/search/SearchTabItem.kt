/*
 * Defines the search result tabs, each pairing a string resource for its label with the type
 * string used in the request. Declaration order fixes the tab order through searchTabs.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.annotation.StringRes
import com.synelor.ducduc.R

/**
 * 搜索结果的标签页：title 是标签文字，value 是 SearchRequest.type。
 */
enum class SearchTabItem(@StringRes val title: Int, val value: String) {
    Circles(R.string.search_tab_circles, "circle"),
    Topics(R.string.search_tab_topics, "topic"),
    Users(R.string.search_tab_users, "user"),
    Templates(R.string.search_tab_templates, "template"),
    Posts(R.string.search_tab_posts, "post"),
}

/** 结果页标签的顺序 */
val searchTabs = SearchTabItem.entries.toList()
