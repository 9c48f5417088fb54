/*
 * Draws the profile screen body: a strip of counted tabs above a horizontal pager whose pages come
 * from ProfilePageContent. The class is itself a composable function value, so the view models,
 * scopes and states it needs are captured once as constructor fields and read again each time
 * invoke runs. Tab taps scroll the pager through coroutineScope, while the page index and the
 * other fields go on to ProfilePageContent.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One pagerState feeds both the tab callback and the pager, so the selected tab and the visible
 * page follow a single source of paging state.
 */
private class ProfileScreenContent(
    private val generateTaskViewModel: GenerateTaskViewModel,
    private val viewModel: ProfileViewModel,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val localComments: State<List<PostModel>>,
    private val scope: CoroutineScope,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val localCreations: State<List<PostElement>>,
    private val userId: State<String>,
    private val scrollStates: List<LazyStaggeredGridState>,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val postViewModel: PublishPostViewModel,
) : @Composable () -> Unit {
    /**
     * Reads view model properties and State values while composing, so changes to them can trigger
     * a redraw of the tabs and pager.
     */
    @Composable
    override fun invoke() {
        // The column background uses the same colour as the tab strip's own background, so the
        // strip looks continuous with the area behind it.
        Column(
            modifier = Modifier
                .background(Color(0xFFFAFAFA))
                .fillMaxSize()
        ) {
            // Each count uses the server total from profileNumberInfo when it is present and
            // otherwise the size of the loaded list. The comment count also adds unsent local
            // comments: with no profileNumberInfo, 10 loaded comments and 2 local ones it shows
            // 12, and with commentNumber 15 it shows 17. initialIndex only sets the starting tab.
            // The remembered callback is rebuilt only when coroutineScope or pagerState changes.
            // The zIndex keeps the tab strip drawn above its siblings.
            CustomTabs(
                tabModifier = Modifier.height(48.dp),
                indicatorModifier = Modifier
                    .width(22.dp)
                    .height(4.dp)
                    .background(tabIndicatorDefaultColor, RoundedCornerShape(8.dp)),
                titles = currentProfileTabs.map { stringResource(it.title) },
                // Only the fourth tab shows an unread badge
                dispatchCountsList = listOf(
                    0, 0, 0, generateTaskViewModel.unReadNumber
                ),
                countList = listOf(
                    viewModel.profileNumberInfo?.postNumber ?: viewModel.postNews.size,
                    viewModel.profileNumberInfo?.assetNumber ?: viewModel.creations.size,
                    (viewModel.profileNumberInfo?.commentNumber ?: viewModel.comments.size) + localComments.value.size,
                    viewModel.profileNumberInfo?.collectNumber ?: viewModel.collects.size,
                    viewModel.profileNumberInfo?.topicNumber ?: viewModel.topicCollects.size
                ),
                initialIndex = viewModel.selectedTabIndex,
                contentModifier = Modifier
                    .zIndex(1f)
                    .fillMaxWidth()
                    .background(Color(0xFFFAFAFA))
                    .padding(horizontal = 24.dp),
                onTabSelected = remember(coroutineScope, pagerState) {
                    { index -> coroutineScope.launch { pagerState.scrollToPage(index) } }
                }
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Swiping between pages is turned off while the view model reports it is fetching, but
            // a tab tap can still change the page through scrollToPage. Each page gets the same
            // shared fields and differs only by its page index.
            HorizontalPager(
                state = pagerState, modifier = Modifier.fillMaxSize(),
                userScrollEnabled = !viewModel.isFetching
            ) { page ->
                ProfilePageContent(
                    viewModel,
                    scope,
                    pullRefreshState,
                    localCreations,
                    localComments,
                    userId,
                    scrollStates,
                    sharedViewModel,
                    navController,
                    postViewModel,
                    page,
                )
            }
        }
    }

}
