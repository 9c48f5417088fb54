/*
 * Shows a two-tab screen of fans and follows, with a white header strip, a tab row with a back
 * icon, and a horizontal pager below. The selected tab index and the pager's current page are kept
 * in step in both directions. When the user swipes, the page change is copied into the index. When
 * the user taps a tab, the index is set and the pager jumps to that page. The tab labels and the
 * pager pages index two separate lists, so both lists must keep the same order.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FollowScreen(initialPage: Int = 0, navController: NavController? = null, headerHeight: Dp = 20.dp) {
    val pages = listOf<TabPage>(TabPage.Fans, TabPage.Follows)
    // Holds the tab highlight separately from the pager so that a tap can move the highlight at
    // once, before the page scroll finishes.
    var selectedIndex by remember { mutableIntStateOf(initialPage) }

    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { pages.size })
    // Re-runs whenever the settled page changes. After a tab tap to index 0, scrollToPage makes
    // currentPage 0, and this writes the same 0 again, which is harmless.
    LaunchedEffect(pagerState.currentPage) {
        selectedIndex = pagerState.currentPage
    }
    
    // Each title is read by position against pages, so reordering one list without the other would
    // label the wrong page.
    val tabs = listOf(
        TabPage.Fans,
        TabPage.Follows
    )
    val scope = rememberCoroutineScope()
    // Drawn first and sized by headerHeight; the next Box is padded down by the same height so its
    // content starts below this strip.
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(headerHeight)
        .background(Color.White)
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = headerHeight),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth()
                    .background(Color.White),
                contentAlignment = Alignment.TopStart,
            ) {
                // Each TabPage's title is used as a string resource id.
                val tabsText = tabs.map { stringResource(id = it.title) }
                CustomTabs(
                    tabs = tabsText,
                    indicatorModifier = Modifier
                        .width(22.dp)
                        .height(4.dp)
                        .background(tabIndicatorDefaultColor, RoundedCornerShape(8.dp)),
                    rowModifier = Modifier.height(48.dp),
                    modifier = Modifier
                        .zIndex(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    selectedTab = selectedIndex,
                    onTabSelected = { index ->
                        selectedIndex = index
                        scope.launch {
                            // Jumps straight to the page without animation; it runs in the
                            // remembered scope because scrollToPage suspends.
                            pagerState.scrollToPage(index)
                        }
                    },
                    horizontalAlignment = Alignment.CenterHorizontally
                )
                // Sits in the same Box as the tabs; the tabs' zIndex of 1f draws them above this
                // icon.
                Icon(
                    modifier = Modifier
                        .padding(start = 16.dp, top = 13.dp)
                        .size(24.dp)
                        .clip(CircleShape)
                        .clickable { navController?.navigateUp() },

                    painter = painterResource(id = R.drawable.back_icon),
                    contentDescription = null
                )
            }
            // The page count comes from pages.size, so each page index here is valid for pages.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                when (pages[page]) {
                    // Both pages use FollowItems and differ only in the key string they pass.
                    TabPage.Fans -> FollowItems("fans",navController)
                    TabPage.Follows -> FollowItems("follows",navController)
                }
            }
        }
    }

}
