/*
 * Builds a template's works screen for the template id tid, plus a reusable top bar with a back
 * button and a centred title. The pager's current page sets selectedTab and tells the view model
 * which feed to show. The same tab index picks the grid scroll state that a snapshot flow watches
 * to trigger paging. The template name comes from the global cache. The name, pager, scroll
 * states, refresh state and click callback all go to TemplateScreenBoxContent, which renders the
 * content.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.textTitleColor
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The pager's page count is taken from this list's size, so each entry here becomes one page.
 */
val tabsv3 = listOf(
    TemplateTabItem.Hotest
)

@Composable
fun TemplateScreen(
    navController: NavController,
    tid: String,
    topPadding: Dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: TemplateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel()
) {
    ReportManager.feedReporter.autoReportPageEnterAndExit(viewModel, { "" }, "玩法")
    val hotestState = rememberLazyStaggeredGridState()


    val latestState = rememberLazyStaggeredGridState()

    // The order must match the tab indexes: index 0 is the Hotest grid and index 1 is the Latest
    // grid. The load-more effect indexes this list by selectedTab.
    val scrollStates = remember {
        listOf(hotestState, latestState)
    }
    val refreshState = rememberUltraSwipeRefreshState()
    val selectedTab = remember { mutableIntStateOf(0) }

    val templateName = remember {
        mutableStateOf("")
    }

    val scope = rememberCoroutineScope()
    // The page count lambda reads tabsv3.size, so adding tabs there adds pages here.
    val pagerState = rememberPagerState(initialPage = 0) { tabsv3.size }
    val currentPage = pagerState.currentPage

    // Restarts whenever the settled page changes. It keeps selectedTab in step with the pager,
    // which also restarts the load-more effect below. It then asks the view model to switch to
    // that page's feed.
    LaunchedEffect(currentPage){
        selectedTab.intValue = pagerState.currentPage
        when(pagerState.currentPage) {
            0 -> viewModel.switchTab(tid,TemplateTabItem.Hotest)
            1 -> viewModel.switchTab(tid,TemplateTabItem.Latest)
        }
    }

    // The cache lookup can return null, and then the name stays the empty string it started with.
    LaunchedEffect(tid) {
        GlobalCacheManager.findTemplateById(tid)?.let { template ->
            templateName.value = template.name
        }
    }

    // Watch the visible list of the selected tab and load more when its end comes into view
    LaunchedEffect(selectedTab.intValue) {
        // The state is captured once per launch; changing tabs restarts this effect, so it always
        // watches the selected tab's grid.
        val state = scrollStates[selectedTab.intValue]
        snapshotFlow {
            val last = state.layoutInfo.visibleItemsInfo.lastOrNull()
            // The bottom counts as reached when the last visible item is within three of the end.
            // For example, with 20 items, a last visible index of 17 gives 17 >= 17, which is
            // true. An empty grid has no visible items, so last is null and this is false.
            val isAtBottom =
                last != null && last.index >= state.layoutInfo.totalItemsCount - 3
            val isLoadingMore = when (selectedTab.intValue) {
                0 -> viewModel.isLoadingMoreHotest
                1 -> viewModel.isLoadingMoreLatest
                else -> false
            }
            val hasMore = when (selectedTab.intValue) {
                0 -> viewModel.hasMoreHotest
                1 -> viewModel.hasMoreLatest
                else -> false
            }
            Triple(isLoadingMore, hasMore, isAtBottom)
        }.distinctUntilChanged().collect { (isLoadingMore, hasMore, isAtBottom) ->
            if (!isLoadingMore && hasMore && isAtBottom) {
                viewModel.loadMore(tid)
            }
        }
    }

    // remember has no keys, so this lambda keeps the sharedViewModel and navController from the
    // first composition. A signed-out user goes to login on the app-wide controller. Otherwise
    // only index 1 acts, opening that post author's profile; every other index does nothing.
    val onPostClick: (IPostModel, Int?) -> Unit = remember {
        { post: IPostModel, index: Int? ->
            if (sharedViewModel.me == null) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                when (index) {
                    1 -> {
                        navController.navigateSafely("UserInfo?userId=${post.userInfo.userId}")
                    }
                }
            }
        }
    }

    val templateInfo = remember { derivedStateOf { viewModel.templateInfo } }

    val headerHeight = 72.dp

    CommonLayout {
        // The works pager scrolls up over the title bar; the remix button stays at the bottom.
        Box(modifier = Modifier.fillMaxSize()) {
            // The 80.dp bottom padding leaves room under the content for the bottom button.
            TemplateScreenBoxContent(
                bottomPadding = 80.dp,
                topPadding = topPadding,
                pagerState = pagerState,
                viewModel = viewModel,
                pullRefreshState = refreshState,
                coroutineScope = scope,
                tid = tid,
                scrollStates = scrollStates,
                sharedViewModel = sharedViewModel,
                mutationViewModel = mutationViewModel,
                handleUserInfoClickCallback = onPostClick,
                navController = navController,
                templateNameState = templateName,
            )
        }
    }
}
@Composable
internal fun TopBar(
    title: String? = null,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onAction: (() -> Unit)? = null
) {
    // The bar is a fixed 50.dp high with 16.dp of side padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The image is clipped to a circle before sizing, so both the ripple and the tap area
            // are round at 32.dp.
            Image(
                painterResource(id = R.drawable.ic_top_back),
                contentDescription = "back",
                modifier = Modifier
                    .clip(CircleShape)
                    .size(32.dp)
                    .clickable {
                        onBack.invoke()
                    }
            )
            Spacer(modifier = Modifier.width(8.dp))
            // A null title shows as empty text. Weight 1 lets the text take all the space left
            // between the two sides, and wrapContentWidth centres it within that space.
            Text(
                text = title ?: "",
                modifier = Modifier
                    .weight(1F)
                    .wrapContentWidth(Alignment.CenterHorizontally),
                color = textTitleColor,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium,
                fontWeight = FontWeight.SemiBold
            )
            // This 40.dp matches the 32.dp back icon plus its 8.dp spacer, so the title sits
            // centred across the whole row.
            Spacer(modifier = Modifier.width(40.dp))
        }

    }
}
