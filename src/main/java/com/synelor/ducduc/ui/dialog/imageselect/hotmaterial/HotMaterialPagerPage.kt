/*
 * Renders one page of a horizontal pager of material tabs. The page index picks a tab from
 * communityTabs. That tab's key is used to read the tab's posts, its loading-more flag and its
 * has-more flag from HotMaterialViewModel. With no posts it shows EmptyContent; otherwise it wraps
 * HotMaterialTabContent in UltraSwipeRefresh, using the shared pull-refresh state with load-more
 * enabled.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import android.content.Context
import android.util.Log
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.community.square.CommunityTabItem

@Composable
internal fun PagerScope.HotMaterialPagerPage(
    page: Int,
    viewModel: HotMaterialViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    communityTabs: State<List<CommunityTabItem>>,
    modifier: Modifier,
    context: Context
) {

    // getOrNull yields null when page is past the end of the tab list (for example page 3 with
    // three tabs), and every value below then falls back to an empty list or false.
    val currentTab = communityTabs.value.getOrNull(page)
    val tabKey = currentTab?.tabKey ?: ""
    val currentPosts = currentTab?.let {
        viewModel.getDynamicTabPosts(tabKey)
    } ?: emptyList()
    val isLoading = currentTab?.let { viewModel.getDynamicTabLoadingMore(tabKey) } ?: false
    val hasMore = currentTab?.let { viewModel.getDynamicTabHasMore(tabKey) } ?: false

    Log.d("loadDynamicTabPosts", "HorizontalPager  currentTab:   $currentTab")

    if (currentPosts.isEmpty()) {
        EmptyContent()
    } else {
        // onRefresh is an empty lambda held by remember so the same instance survives
        // recompositions, and both indicator slots are empty composables.
        UltraSwipeRefresh(
            state = pullRefreshState,
            onRefresh = remember { {} },
            headerScrollMode = NestedScrollMode.FixedContent,
            footerScrollMode = NestedScrollMode.Translate,
            loadMoreEnabled = true,
            headerIndicator = { },
            footerIndicator = { },
            content = {
                HotMaterialTabContent(
                    currentTab = currentTab,
                    viewModel = viewModel,
                    modifier = modifier,
                    currentPosts = currentPosts,
                    context = context,
                    isLoading = isLoading,
                    hasMore = hasMore
                )
            }
        )
    }
}
