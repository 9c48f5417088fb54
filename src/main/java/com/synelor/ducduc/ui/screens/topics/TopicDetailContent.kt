/*
 * Draws the topic detail screen from top to bottom: a status-bar spacer, a fixed bar with back,
 * title and share, and a pull-to-refresh list of header, sticky tabs, pager and a final sentinel
 * item. The header, tabs and pager helpers are built once per set of inputs through remember and
 * drawn inside the list items. A pull runs refreshTopicDetail in the caller's coroutine scope.
 * Like changes held by mutationViewModel are pushed into the view model whenever they change.
 * topicDetailDispose is the matching teardown and empties both the list data and the current
 * topic.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.theme.textMainColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 话题详情页主体：顶部返回 / 标题 / 分享栏，下方可下拉刷新的列表——话题信息头、吸顶的热门/最新 Tab、
 * 两列瀑布流分页，最后是触发加载更多的哨兵项（key 为 "loadMoreSentinel"）。
 * padding 为顶部栏的高度（不含状态栏）。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun topicDetailContent(
    topicModel: TopicModel,
    padding: Dp,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    onUserClick: (IPostModel?, Int?, UserModel?) -> Unit,
    refreshState: UltraSwipeRefreshState,
    viewModel: TopicDetailViewModel,
    coroutineScope: CoroutineScope,
    currentModel: TopicModel,
    listState: LazyListState,
    pagerState: PagerState,
    mutationViewModel: MutationViewModel,
    selectedTab: MutableIntState,
) {
    // 其他页面里的点赞变化同步到本页列表
    LaunchedEffect(mutationViewModel.likeUpdatedPosts) {
        // LaunchedEffect restarts whenever likeUpdatedPosts becomes a different value, so each new
        // batch of updates is applied again.
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)
    }
    // The header object is rebuilt only when one of these keys changes. A caller that passes a new
    // onUserClick lambda on every recomposition therefore rebuilds it every time.
    val header = remember(navController, currentModel, viewModel, topicModel, onUserClick) {
        TopicDetailHeader(navController, currentModel, viewModel, topicModel, onUserClick)
    }
    // The tabs read and write selectedTab and drive pagerState through coroutineScope, so the tab
    // row and the pager stay in step.
    val tabsHeader = remember(coroutineScope, pagerState, selectedTab) {
        TopicTabsHeader(coroutineScope, pagerState, selectedTab)
    }
    // Built from the same pagerState as the tabs, so a swipe in the pager and a tab tap both move
    // one shared state.
    val pagerItem = remember(pagerState, viewModel) { TopicDetailPagerItem(pagerState, viewModel) }

    Column(modifier = Modifier.fillMaxSize()) {
        // The top bar's own height (padding) leaves out the status bar, so this spacer pushes it
        // below the status bar.
        Spacer(modifier = Modifier.height(LocalStatusBarHeight.current))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(padding)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_top_back),
                contentDescription = "返回",
                modifier = Modifier
                    .size(24.dp)
                    .noEffectClickable { navController.popBackStack() }
            )
            // A null name shows as empty text. weight(1f) gives the title all width between the
            // two 24 dp icons, so a long name is cut to one ellipsized line.
            Text(
                text = currentModel.name ?: "",
                color = textMainColor,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp)
            )
            // Opens the share panel through the view model; ShareContent below is handed that same
            // view model.
            Image(
                painter = painterResource(R.drawable.ic_top_share),
                contentDescription = "分享",
                modifier = Modifier
                    .size(24.dp)
                    .noEffectClickable { viewModel.showShareTopicPanel(currentModel) }
            )
        }
        // weight(1f) gives the refresh area all height left under the top bar.
        Box(modifier = Modifier.weight(1f)) {
            // loadMoreEnabled is false, so the footer never starts a load; paging relies on the
            // sentinel item at the end of the list.
            UltraSwipeRefresh(
                state = refreshState,
                onRefresh = {
                    coroutineScope.launch { refreshTopicDetail(refreshState, viewModel, currentModel) }
                },
                loadMoreEnabled = false,
                headerScrollMode = NestedScrollMode.FixedContent,
                footerScrollMode = NestedScrollMode.Translate,
                headerIndicator = TopicDetailScreenSingletons.refreshHeader,
                footerIndicator = TopicDetailScreenSingletons.loadMoreFooter,
            ) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Fixed keys keep each of the four items' identity and scroll position across
                    // recompositions.
                    item(key = "topicHeader") {
                        with(header) { Content() }
                    }
                    // The white background stops list content that scrolls under the pinned tabs
                    // from showing through.
                    stickyHeader(key = "topicTabs") {
                        Box(modifier = Modifier.background(Color.White)) {
                            with(tabsHeader) { Content() }
                        }
                    }
                    // The pager item is given this LazyItemScope so it can size itself as a list
                    // item.
                    item(key = "topicPager") {
                        pagerItem(this)
                    }
                    // Placed after the pager so it is always the last item of the list.
                    item(key = "loadMoreSentinel", content = TopicDetailScreenSingletons.loadMoreSentinel)
                }
            }
        }
    }

    // Composed outside the Column, so it takes no space in the vertical layout.
    ShareContent(
        navController = navController,
        viewModel = viewModel,
        mutationViewModel = mutationViewModel,
        sharedViewModel = sharedViewModel,
    )
}

/**
 * 离开话题详情：清掉列表和当前话题，下次进入重新加载。
 */
internal fun topicDetailDispose(viewModel: TopicDetailViewModel) {
    // Both calls run, so neither the list pages nor the topic survive into the next visit.
    viewModel.clearAllData()
    viewModel.clearTopicData()
}
