/*
 * Layout of the profile screen's upper part and its tab content. ProfileTabRow draws the header
 * and the counted tab bar and stores its measured height in the view model. HorizontalTabPager
 * reads that height so its pages start just below the header. Each per-tab wrapper forwards to
 * ProfileListTab; they differ only in which local list, posts or creations, they pass.
 * ProfileListTab wraps those lists in State and calls the function returned by
 * ProfileScreenPagerContent with the page number. Tab clicks scroll the shared PagerState.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 个人页顶部：背景、头像与资料（profileTopContent）以及各标签的数量标签栏。
 * 高度记在 viewModel.tabRowHeightPx，HorizontalTabPager 据此从它下方开始；点击标签滚到对应页。
 * 分享面板（帖子、用户）也挂在这里。
 */
@Composable
fun ProfileTabRow(
    pagerState: PagerState,
    viewModel: ProfileViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
) {
    // navController comes from GlobalHolder, not from a parameter. The same controller is handed
    // to the share panel below.
    val navController = GlobalHolder.sharedNavController()
    val topPadding = LocalStatusBarHeight.current
    // This is read during composition. The comment tab's count adds this many local comments that
    // are not yet on the server.
    val localComments = PageCacheManager.PostDetail.getLocalComments().size
    val scope = rememberCoroutineScope()
    // The header lambda is rebuilt only when one of these four inputs changes. It is then called
    // with (0f, 0.dp) below.
    val header = remember(topPadding, sharedViewModel, navController, viewModel) {
        profileTopContent(topPadding, sharedViewModel, navController, viewModel)
    }
    // onSizeChanged writes the measured pixel height after each size change. The pager's top
    // padding follows when the header appears or changes height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFAFAFA))
            .onSizeChanged { viewModel.tabRowHeightPx = it.height }
    ) {
        // With no signed-in user, only the tab bar is drawn, so tabRowHeightPx covers the bar
        // alone.
        if (sharedViewModel.me != null) {
            header(0f, 0.dp)
        }
        // 各标签数量优先用服务端统计，未加载时用已加载的列表长度；评论数加上本机尚未同步的评论
        CustomTabs(
            tabs = CurrentProfileTabs.map { stringResource(it.title) },
            indicatorModifier = Modifier
                .width(22.dp)
                .height(4.dp)
                .background(tabIndicatorDefaultColor, RoundedCornerShape(8.dp)),
            rowModifier = Modifier.height(48.dp),
            modifier = Modifier
                .zIndex(1f)
                .fillMaxWidth()
                .background(Color(0xFFFAFAFA))
                .padding(horizontal = 24.dp),
            selectedTab = pagerState.currentPage,
            onTabSelected = { index -> scope.launch { pagerScroll(pagerState, index) } },
            // 只有第四个标签显示未读的玩法通知红点
            redDots = listOf(0, 0, 0, if (generateTaskViewModel.unReadNumber > 0) 1 else 0, 0),
            tabItemCounts = listOf(
                viewModel.profileNumberInfo?.postNumber ?: viewModel.postNews.size,
                viewModel.profileNumberInfo?.assetNumber ?: viewModel.creations.size,
                (viewModel.profileNumberInfo?.commentNumber ?: viewModel.comments.size) + localComments,
                viewModel.profileNumberInfo?.collectNumber ?: viewModel.collects.size,
                viewModel.profileNumberInfo?.topicNumber ?: viewModel.topicCollects.size
            )
        )
    }
    // The share panel is not composed while the V2 image preview is open.
    if (!ImagePreviewDialogStateV2.isVisible) {
        ShareContent(
            navController = navController,
            viewModel = viewModel,
            mutationViewModel = mutationViewModel,
            sharedViewModel = sharedViewModel,
        )
    }
}

/**
 * 个人页的标签内容：放在 ProfileTabRow 下方的横向分页；加载或刷新中不允许滑动切换。
 */
@Composable
fun HorizontalTabPager(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    ultraSwipeRefreshState: UltraSwipeRefreshState,
    viewModel: ProfileViewModel = hiltViewModel(),
    content: @Composable (page: Int) -> Unit,
) {
    // The stored pixel height is converted to dp. It is 0 until ProfileTabRow has been measured,
    // so until then the pages start at the top.
    val topOffset = with(LocalDensity.current) { viewModel.tabRowHeightPx.toDp() }
    // isFetching follows the view model's selectedTabIndex. Swiping is disabled while that tab is
    // refreshing or while a pull-to-refresh is running.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxSize()
            .padding(top = topOffset),
        userScrollEnabled = !viewModel.isFetching && !ultraSwipeRefreshState.isRefreshing
    ) { page ->
        content(page)
    }
}

/** 一个标签页：由 ProfileScreenPagerContent 画列表、空状态与下拉刷新 */
@Composable
private fun ProfileListTab(
    coroutineScope: CoroutineScope,
    profileViewModel: ProfileViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    page: Int,
    tabScrollState: LazyStaggeredGridState,
    localPosts: List<PostModel>,
    localCreations: List<PostElement>,
    pullRefreshState: UltraSwipeRefreshState,
    publishPostViewModel: PublishPostViewModel,
) {
    // rememberUpdatedState keeps one State object across recompositions and only updates its
    // value. ProfileScreenPagerContent reads .value, so it sees the newest lists without getting
    // new parameters.
    val localCommentsState: State<List<PostModel>> = rememberUpdatedState(localPosts)
    val localCreationsState: State<List<PostElement>> = rememberUpdatedState(localCreations)
    val userIdState: State<String> = rememberUpdatedState(sharedViewModel.me?.userId ?: "")
    // ProfileScreenPagerContent 按页码取滚动状态，这一页之前的位置不会被读取
    val scrollStates = remember(page, tabScrollState) { List(page + 1) { tabScrollState } }
    // ProfileScreenPagerContent returns a function of the page number. It is called here straight
    // away with this tab's page.
    ProfileScreenPagerContent(
        profileViewModel,
        coroutineScope,
        pullRefreshState,
        localCreationsState,
        localCommentsState,
        userIdState,
        scrollStates,
        sharedViewModel,
        navController,
        publishPostViewModel
    )(page)
}

/**
 * Works tab wrapper. It passes localPosts and an empty list of local creations.
 */
@Composable
fun ProfileScreenListTabArtworks(
    coroutineScope: CoroutineScope,
    profileViewModel: ProfileViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    page: Int,
    tabScrollState: LazyStaggeredGridState,
    localPosts: List<PostModel>,
    coroutineScope2: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    headerHeight: Dp,
    publishPostViewModel: PublishPostViewModel = hiltViewModel(),
) {
    ProfileListTab(
        coroutineScope, profileViewModel, sharedViewModel, navController, page, tabScrollState,
        localPosts, emptyList(), pullRefreshState, publishPostViewModel
    )
}

/**
 * Generated tab wrapper. It is the only wrapper that passes local creations, and it passes no
 * local posts. Its profileViewModel defaults to the Hilt instance.
 */
@Composable
fun ProfileScreenListTabGeneratedTasks(
    coroutineScope: CoroutineScope,
    page: Int,
    tabScrollState: LazyStaggeredGridState,
    publishPostViewModel: PublishPostViewModel,
    generateTaskViewModel: GenerateTaskViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    localCreations: List<PostElement>,
    coroutineScope2: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    headerHeight: Dp,
    profileViewModel: ProfileViewModel = hiltViewModel(),
) {
    ProfileListTab(
        coroutineScope, profileViewModel, sharedViewModel, navController, page, tabScrollState,
        emptyList(), localCreations, pullRefreshState, publishPostViewModel
    )
}

/**
 * Comments tab wrapper. It passes localPosts and no local creations, like the works tab.
 */
@Composable
fun ProfileScreenListTabComments(
    coroutineScope: CoroutineScope,
    profileViewModel: ProfileViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    page: Int,
    tabScrollState: LazyStaggeredGridState,
    localPosts: List<PostModel>,
    coroutineScope2: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    headerHeight: Dp,
    publishPostViewModel: PublishPostViewModel = hiltViewModel(),
) {
    ProfileListTab(
        coroutineScope, profileViewModel, sharedViewModel, navController, page, tabScrollState,
        localPosts, emptyList(), pullRefreshState, publishPostViewModel
    )
}

/**
 * Collects tab wrapper. Both local lists are passed empty.
 */
@Composable
fun ProfileScreenListTabCollects(
    coroutineScope: CoroutineScope,
    profileViewModel: ProfileViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    page: Int,
    tabScrollState: LazyStaggeredGridState,
    localPosts: List<PostModel>,
    coroutineScope2: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    headerHeight: Dp,
    publishPostViewModel: PublishPostViewModel = hiltViewModel(),
) {
    ProfileListTab(
        coroutineScope, profileViewModel, sharedViewModel, navController, page, tabScrollState,
        emptyList(), emptyList(), pullRefreshState, publishPostViewModel
    )
}

/**
 * Topic-collects tab wrapper. Like collects, both local lists are empty.
 */
@Composable
fun ProfileScreenListTabTopicCollects(
    coroutineScope: CoroutineScope,
    profileViewModel: ProfileViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    page: Int,
    tabScrollState: LazyStaggeredGridState,
    localPosts: List<PostModel>,
    coroutineScope2: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    headerHeight: Dp,
    publishPostViewModel: PublishPostViewModel = hiltViewModel(),
) {
    ProfileListTab(
        coroutineScope, profileViewModel, sharedViewModel, navController, page, tabScrollState,
        emptyList(), emptyList(), pullRefreshState, publishPostViewModel
    )
}
