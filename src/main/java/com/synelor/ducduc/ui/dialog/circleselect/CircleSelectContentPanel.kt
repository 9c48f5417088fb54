/*
 * Shows a full-height sheet for choosing a circle, inset below the status bar, with a search bar
 * at the top. Below the bar it shows either the matching circles or the community screen in select
 * mode. The search text, result list and results flag are all read from and written through the
 * CommunityViewModel. The result list is shown only while that list is non-null and non-empty.
 * Search state is cleared when the panel leaves composition and whenever its body area is tapped.
 */
package com.synelor.ducduc.ui.dialog.circleselect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CircleInfoBar
import com.synelor.ducduc.ui.screens.community.square.CircleItemType
import com.synelor.ducduc.ui.screens.community.square.CommunityScreen
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.search.SearchBar
import com.synelor.ducduc.ui.theme.commonGrayColor

@Composable
fun CircleSelectContentPanel(
    navController: NavController,
    onBack:(()->Unit)?=null,
    onDismiss: (() -> Unit)?=null,
    viewModel: CommunityViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    val context= LocalContext.current
    // Passed to updateSearchQuery so query work runs in a scope tied to this panel, which is
    // cancelled when the panel leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the effect runs once; onDispose clears the viewModel's search state when
    // the panel is removed.
    DisposableEffect(Unit) {
        onDispose { viewModel.clearSearchInfo() }
    }

    viewModel.run {
        // The top padding is the status bar height plus 20dp. The clip comes before the background
        // so the gray fill takes the rounded top corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(top = LocalStatusBarHeight.current+20.dp)
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(commonGrayColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives this column all the remaining height. A tap on its area that no
            // child consumes clears the search info.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(commonGrayColor)
                    .noEffectClickable {
                        viewModel.clearSearchInfo()
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // A centered 36 by 5 dp rounded bar at the top of the sheet; it has no gesture
                // handling of its own.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp)
                        .width(36.dp)
                        .height(5.dp)
                        .background(
                            color = Color(0xFFC7C7C7),
                            shape = RoundedCornerShape(5.dp)
                        )
                )

                //搜索圈子
                SearchBar(
                    viewModel.searchQuery,
                    onQueryChange = { newValue -> viewModel.updateSearchQuery(newValue,scope) },
                    onFocus = {
                        if(viewModel.showSearchResults){
                            // The flag is written only when it is set. Which list is shown below
                            // does not depend on this flag; it depends on searchCircleResults.
                            viewModel.showSearchResults=false
                        }
                    },
                    hintResId=R.string.circle_search_hint,
                    showCancel=false, showBack=false,
                )

                //可查询到的圈子列表
                if (!viewModel.searchCircleResults.isNullOrEmpty()) {
                    // Fixed(1) makes the staggered grid a single-column list, and weight(1f) fills
                    // the space under the search bar.
                    LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(1),  // 设置列数
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),  // 添加内边距
                        reverseLayout = false,  // 决定是否反向布局
                        verticalItemSpacing = 10.dp,  // 每个垂直块之间的间距
                        horizontalArrangement = Arrangement.spacedBy(1.dp)  // 每个水平块之间的间距
                    ) {
                        // The !! holds because the branch has just checked that the list is
                        // non-empty. Lazy keys must be unique, so two results with the same uid
                        // would throw. The current query text is passed as keyword to each item.
                        items(viewModel.searchCircleResults!!, key = { it.uid }) { model ->
                            CircleInfoBar(
                                circle = model,
                                type = CircleItemType.CircleSelect,
                                keyword = viewModel.searchQuery.text,
                            )
                        }
                    }
                }
                else{
                    // Reached when the results are null or empty, such as before any search or
                    // when nothing matches.
                    CommunityScreen(
                        navController= navController,
                        isSelectMode=true,
                        showBottomNavigationBar=false,
                    )
                }

            }
        }
    }
}
