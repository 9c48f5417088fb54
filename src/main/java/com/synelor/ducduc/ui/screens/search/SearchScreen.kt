/*
 * Builds the search screen, which shows either search history and hot topics or tabbed search
 * results. SearchScreen starts page enter/exit reporting and copies content, like, follow and
 * collect updates from MutationViewModel into SearchViewModel. It puts focus back on the search
 * field whenever results are hidden, loads hot topics once, and hands all UI to SearchScreenBody
 * inside CommonLayout. In the results view, the pager is what drives the selected tab. A tab click
 * only animates the pager, and the resulting page change then calls viewModel.switchTab, so the
 * view model's tab always follows the visible page.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColorNew
import kotlinx.coroutines.launch

@Composable
fun SearchScreen(
    navController: NavController,
    contentPadding: Dp = 0.dp,
    viewModel: SearchViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // Reporting is set up on every recomposition with the same view model and page name, with no
    // tab name.
    ReportManager.feedReporter.autoReportPageEnterAndExit(
        viewModel = viewModel,
        getTabName = { "" },
        pageName = "搜索",
    )

    // remember keeps one FocusRequester across recompositions, so each focus request below targets
    // the field that SearchScreenBody attached it to.
    val searchFocusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    // The four updates are applied in order inside one coroutine. That coroutine restarts only if
    // a different MutationViewModel instance is passed in.
    LaunchedEffect(mutationViewModel) {
        viewModel.applyContentUpdatesFromShared(mutationViewModel)
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)
        viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        viewModel.applyCollectUpdatesFromShared(mutationViewModel)
    }

    // Runs once on entry. It focuses the field when there is no query text or when results are not
    // being shown. For example, returning with text but with results hidden still focuses the
    // field.
    LaunchedEffect(Unit) {
        if (viewModel.searchQuery.text.isEmpty() || !viewModel.showSearchResults) {
            searchFocusRequester.requestFocus()
        }
    }

    // Keyed on showSearchResults, so each switch back from results to the main content focuses the
    // field again. It also runs once on first composition with the initial value.
    LaunchedEffect(viewModel.showSearchResults) {
        if (!viewModel.showSearchResults) {
            searchFocusRequester.requestFocus()
        }
    }

    // 加载热门话题
    LaunchedEffect(Unit) {
        // The load is launched in the screen's remembered scope rather than the effect's own
        // scope. That scope is cancelled only when SearchScreen leaves composition.
        viewModel.getHotTopics(scope = coroutineScope)
    }

    CommonLayout(
        modifier = Modifier.background(commonGrayColor),
        content = {
            SearchScreenBody(
                viewModel = viewModel,
                focusManager = focusManager,
                keyboardController = keyboard,
                focusRequester = searchFocusRequester,
                navController = navController,
                sharedViewModel = sharedViewModel,
                mutationViewModel = mutationViewModel
            )
        }
    )
}

/**
 * 主页面：历史搜索 + 热门话题
 */
@Composable
internal fun SearchMainContent(
    viewModel: SearchViewModel,
    modifier: Modifier = Modifier
) {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current

    LazyColumn(
        modifier = modifier
            .padding(top = 18.dp)
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // 历史搜索
        if (viewModel.searchHistory.isNotEmpty()) {
            // The history item is added only when there is at least one history entry. The
            // hot-topics item is added only when hotTopics is non-null, so with neither the list
            // has no items.
            item {
                // The built content object becomes the receiver, and its invoke() draws the item.
                with(SearchMainItemContent(viewModel, keyboard, focusManager)) { invoke() }
            }
        }
        viewModel.hotTopics?.let {
            item {
                 with(SearchHotTopicsItem(it)) { invoke() }
            }
        }
    }
}

/**
 * 二级页面：搜索结果 + 多tab切换
 */
@Composable
internal fun SearchResultsContent(
    viewModel: SearchViewModel,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    modifier: Modifier = Modifier
) {

    // initialIndex is read only when the pager state is first remembered. After that, the page,
    // not currentTab, decides which tab is shown.
    val initialIndex = searchTabs.indexOf(viewModel.currentTab)

    val pagerState = rememberPagerState(
        initialPage = initialIndex,
        pageCount = { searchTabs.size }
    )

    val coroutineScope = rememberCoroutineScope()

    // tab切换时更新ViewModel
    LaunchedEffect(pagerState.currentPage) {
        // currentPage changes while a swipe or animated scroll passes each page. Every such change
        // restarts this effect and calls switchTab for that page, so jumping from tab 0 to tab 3
        // can switch through the tabs in between.
        val tab = searchTabs[pagerState.currentPage]
        viewModel.switchTab(tab)
    }

    Column(modifier = modifier.fillMaxSize()) {
        // 多tab搜索结果
        CustomTabs(
            tabs = searchTabs.map { stringResource(it.title) },
            selectedTab = pagerState.currentPage,
            onTabSelected = { page ->
                coroutineScope.launch {
                    // animateScrollToPage suspends, so it runs in a coroutine. The highlight comes
                    // from pagerState.currentPage, so it moves as the pager scrolls, not at the
                    // moment of the click.
                    scrollToTab(pagerState, page)
                }
            },
            indicatorModifier = Modifier
                .width(22.dp)
                .height(3.dp)
                .background(tabIndicatorDefaultColorNew, RoundedCornerShape(8.dp)),
            modifier = Modifier.height(50.dp),
            tabSpacing = 38.dp,

            textModifier = Modifier.padding(horizontal = 26.dp),

        )

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            when (searchTabs[page]) {
                // Every page passes its own list, loading flag and hasMore flag. All five call the
                // same viewModel.loadMore(), which is given no tab argument.
                SearchTabItem.Circles -> {
                    // 圈子搜索结果
                    CircleSearchResults(
                        circles = viewModel.searchCircles,
                        isLoading = viewModel.isSearchingCircles,
                        hasMore = viewModel.hasMoreCircles,
                        onLoadMore = {
                            viewModel.loadMore()
                        },
                        viewModel = viewModel
                    )
                }
                SearchTabItem.Topics -> {
                    // 话题搜索结果
                    TopicSearchResults(
                        topics = viewModel.searchTopics,
                        isLoading = viewModel.isSearchingTopics,
                        hasMore = viewModel.hasMoreTopics,
                        onLoadMore = {
                            viewModel.loadMore()
                        },
                        viewModel = viewModel
                    )
                }
                // Users is the only results page that receives the NavController and the shared
                // and mutation view models, passed by position in that order.
                SearchTabItem.Users -> {
                    // 用户搜索结果
                    UsersSearchResults(
                        users = viewModel.searchUsers,
                        isLoading = viewModel.isSearchingUsers,
                        hasMore = viewModel.hasMoreUsers,
                        onLoadMore = {
                            viewModel.loadMore()
                        },
                        navController,
                        sharedViewModel,
                        mutationViewModel,
                        viewModel
                    )
                }

                SearchTabItem.Templates -> {
                    // 模板搜索结果
                    TemplateSearchResults(
                        templates = viewModel.searchTemplates,
                        isLoading = viewModel.isSearchingTemplates,
                        hasMore = viewModel.hasMoreTemplates,
                        onLoadMore = {
                            viewModel.loadMore()
                        },
                        viewModel = viewModel
                    )
                }
                SearchTabItem.Posts -> {
                    // 帖子搜索结果
                    PostSearchResults(
                        posts = viewModel.searchPosts,
                        isLoading = viewModel.isSearchingPosts,
                        hasMore = viewModel.hasMorePosts,
                        onLoadMore = {
                            viewModel.loadMore()
                        },
                        viewModel = viewModel
                    )
                }
            }
        }
    }
}

// 点击标签时翻到对应的结果页
private suspend fun scrollToTab(pagerState: PagerState, page: Int) {
    // Animates through the pages in between instead of jumping. The call suspends until the scroll
    // finishes or the launching coroutine is cancelled.
    pagerState.animateScrollToPage(page)
}
