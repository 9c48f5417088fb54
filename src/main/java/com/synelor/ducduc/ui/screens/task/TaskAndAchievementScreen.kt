/*
 * Shows a two-page screen, the task center and the achievement center, which the user switches by
 * swiping a horizontal pager or by tapping tabs in a header drawn over it. The selected index
 * lives in remembered state, and the pager state is kept in step with it in both directions. A tab
 * tap stores the index and scrolls the pager. A swipe changes the pager's current page, which is
 * written back to the index. The header also holds a back button and a link that opens a web view
 * route.
 */
package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.ScrollableTabs
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

@Composable
fun TaskAndAchievementScreen(
    navController: NavController,
    dimension: Dp = 0.dp,
    initialTab: Int = 0,
    model: SharedViewModel = hiltViewModel()
) {
    val scope = rememberCoroutineScope()

    // Holds the tab titles; its size sets both the pager's page count and the tab strip's entries,
    // so the two always agree.
    val list = arrayListOf<String>(
        stringResource(R.string.title_task_center),
        stringResource(R.string.title_achievement_center)
    )

    var selectedTabState by remember {
        mutableIntStateOf(initialTab)
    }

    // Clamp the selected tab into the range of available pages
    val safeTab = selectedTabState.coerceIn(initialTab, (list.size - 1).coerceAtLeast(initialTab))
    // The initial page is only read when the pager state is first created, so later changes to
    // safeTab do not move the pager.
    val pagerState = rememberPagerState(initialPage = safeTab) {
        list.size
    }

    // Keep the tab indicator in sync when the pager is swiped
    LaunchedEffect(pagerState.currentPage) {
        // After a tab tap this runs again and writes the same index, which is harmless.
        selectedTabState = pagerState.currentPage
    }

    CommonLayout(modifier = Modifier.background(commonGrayColor)) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 2
            ) { page ->
                when (page) {
                    // Page 0 is the task center; every other index falls to the achievement
                    // center.
                    0 -> {
                        TaskCenterScreen(navController)
                    }

                    else -> {
                        AchievementCenterScreen(navController)
                    }
                }
            }

            // Top bar that switches between the tabs
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .statusBarsPadding(),
            ) {
                Header(
                    controller = navController,
                    list = list,
                    tabIndex = selectedTabState,
                    onTabSelected = { index, _ ->
                        scope.launch {
                            // The index is stored before scrolling, so the tab indicator moves at
                            // once instead of waiting for the pager.
                            selectedTabState = index
                            // Jumps straight to the page with no animation; the page change then
                            // fires the sync effect above.
                            pagerState.scrollToPage(index)
                        }
                    })
            }
        }
    }
}

@Composable
private fun Header(
    controller: NavController? = null,
    list: List<String>,
    tabIndex: Int,
    onTabSelected: ((Int, String) -> Unit)? = null
) {

    // Serves as both the row's horizontal padding and the help icon's size in dp.
    val paddingEnd = 20f

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = paddingEnd.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painter = painterResource(R.drawable.ic_top_back),
            contentDescription = stringResource(R.string.go_back),
            modifier = Modifier
                .size(32.dp)
                .noEffectClickable {
                    // With a null controller, as the default allows, tapping back does nothing.
                    controller?.navigateUp()
                }
        )

        // Takes all the width left between the back icon and the help link, which centres the tabs
        // in that space.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            ScrollableTabs(
                tabs = list,
                selectedIndex = tabIndex,
                onTabSelected = onTabSelected
            )
        }

        Row(
            modifier = Modifier.noEffectClickable {
                // Only navigates when a controller is given.
                controller?.let {
                    val uri = "https://docs.example/app/doc/checkin_v2.html"
                    val title = "\u89c4\u5219"
                    // The route carries the page address and the title as query parameters,
                    // inserted into the string as they are.
                    it.navigateSafely("WebView?uri=$uri&title=$title")
                }
            },
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative; the text beside it describes the link.
            Icon(
                painter = painterResource(R.drawable.question_circle_svg),
                contentDescription = null,
                modifier = Modifier.size(paddingEnd.dp),
                tint = Color(0xFF000000)
            )
            Text(
                text = stringResource(R.string.terms),
                color = textDefaultColor,
                fontSize = 13.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 20.sp
            )
        }
    }
}
