/*
 * Builds a full-screen page of topics and circles, with a tab strip above a horizontal pager whose
 * page count is the number of keys in the view model's type-and-id map. The screen and the tab
 * strip share one pager state. When the pager settles on a page, the view model clears that page's
 * unread count, records the index and updates the title. The recorded index then scrolls the view
 * model's shared list state. Share content is emitted after the column and is given the same view
 * model.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

@Composable
fun TopicAndCirclesListScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    recommendViewModel: RecommendViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // Passing the activity to hiltViewModel scopes the list view model to the activity rather than
    // to this navigation entry, so its selection index, title and shared list state outlive this
    // destination.
    val context = LocalActivity.current as ComponentActivity
    val topicAndCircleListViewModel: TopicAndCircleListViewModel = hiltViewModel(context)
    // While the content is null nothing is composed, including the status bar effect and the share
    // content.
    val topicsAndCirclesContent = topicAndCircleListViewModel.topicsAndCirclesContent ?: return
    val view = LocalView.current
    // SideEffect runs after every successful composition and asks for dark status bar icons, which
    // suit the white spacer drawn under the status bar.
    SideEffect {
        (view.context as Activity).window.let { window ->
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = true
            }
        }
    }
    val shareContentContext = LocalContext.current
    val scope = rememberCoroutineScope()
    // The pager reads this count through its lambda, so a map with three keys gives pages 0 to 2,
    // and an empty map gives no pages.
    val actualTopicAndCirclesTabCount = topicAndCircleListViewModel.topicAndCirclesTypeAndIdsMap.keys.size
    // The value is recomputed only when the view model's index changes, and a null index falls
    // back to the first page.
    val topicCirclesListSelectIndex = remember(topicAndCircleListViewModel.topicCirclesListSelectIndex) {
        topicAndCircleListViewModel.topicCirclesListSelectIndex ?: 0
    }
    // rememberPagerState uses its initial page only when the state is first created, so later
    // index changes from the view model do not move the pager.
    val pagerState = rememberPagerState(topicCirclesListSelectIndex) { actualTopicAndCirclesTabCount }
    val statusBarHeight = LocalStatusBarHeight.current
    val navigationBarHeight = LocalNavigationBarHeight.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(commonGrayColor)
            .navigationBarsPadding()
    ) {
        Spacer(
            modifier = Modifier
                .height(statusBarHeight) // 也可以直接用 .statusBarsPadding()（更简洁）
                .fillMaxWidth()
                .background(Color.White) // 状态栏区域的背景色（替换透明）
        )
        // The tab strip gets the same pager state as the pager below, so a tab selection and a
        // swipe both act on one current page.
        TopicAndCirclesTabListCell(
            topicsAndCirclesContent = topicsAndCirclesContent,
            canShowSelectIndicator = true,
            modifier = Modifier.background(Color.White),
            showMoreItem = true,
            onClickMore = {
                GlobalNavigator.navigateCircleSquare(navigateViewModel)
            },
            pagerState = pagerState,
        )
        Row(
            modifier = Modifier
                .height(50.dp)
                .padding(horizontal = 12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = topicAndCircleListViewModel.topicsAndCirclesSelectTitle + "更新动态",
                color = textMainColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .noEffectClickable {
                        // Closing only pops this destination, and the activity-scoped view model
                        // keeps its state.
                        navController.popBackStack()
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_btn_close),
                    contentDescription = "关闭",
                    modifier = Modifier.size(14.dp),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        NormalDivider()
        // Keying on settledPage runs this block only after a swipe or tab change has finished, not
        // for pages passed mid-scroll. Recording the index here also restarts the effect that
        // scrolls the shared list state.
        LaunchedEffect(pagerState.settledPage) {
            // 这里只需要更新就行了 不要去使用pagerState滑动 它会干扰页面
            val currentPage = pagerState.settledPage
            topicAndCircleListViewModel.clearUnreadCountForIndex(currentPage, recommendViewModel)
            topicAndCircleListViewModel.updateTopicCirclesListSelectIndex(currentPage)
            topicAndCircleListViewModel.findAndUpdateTopicsAndCirclesSelectTitle(currentPage)
        }
        val density = LocalDensity.current
        // The configuration width in dp is converted to pixels, so for example 360dp at density 3
        // gives 1080px.
        val screenWidthPx = density.run {
            LocalConfiguration.current.screenWidthDp.dp.roundToPx()
        }
        // With 1080px the offset is -(540) + 60 = -480, which places the selected item 480px in
        // from the start of the shared list, near the middle of the screen. The 60 is raw pixels,
        // not dp. If the shared list state is null, nothing scrolls.
        LaunchedEffect(topicAndCircleListViewModel.topicCirclesListSelectIndex) {
            topicAndCircleListViewModel.sharedTopicCirclesListState?.animateScrollToItem(
                index = topicAndCircleListViewModel.topicCirclesListSelectIndex ?: 0,
                scrollOffset = -(screenWidthPx / 2) + 60
            )
        }
        // Setting beyondViewportPageCount to 1 keeps one page on each side of the visible page
        // composed. The page content comes from calling TopicAndCirclesListPageContent once with
        // these arguments.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f),
            beyondViewportPageCount = 1,
            pageContent = TopicAndCirclesListPageContent(
                topicAndCircleListViewModel =topicAndCircleListViewModel,
                scope = scope,
                sharedViewModel = sharedViewModel,
                navController = navController,
                navigationBarHeight = navigationBarHeight
            )
        )
    }
    // The share content receives the activity-scoped list view model, so it works with the same
    // instance as the pager pages.
    ShareContent(
        navController = navController,
        viewModel = topicAndCircleListViewModel,
        mutationViewModel = mutationViewModel,
        sharedViewModel = sharedViewModel,
    )
}
