/*
 * Shows the system-message list held in MessageViewModel, with a back header, pull-to-refresh and
 * a load-more footer. On first composition it reloads the list through loadSystemMessage(type)
 * only when refreshSystemMessage is set, then clears that flag so later visits keep the cached
 * list. While the user scrolls, each visible row's index is reported to onLoadSystemMessageIndex,
 * which decides whether more pages are fetched. The view model's systemMessageFetching drives the
 * refresh indicator, and systemMessageFetchEnd drives the footer.
 */
package com.synelor.ducduc.ui.screens.message.system

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.message.interact.LoadMoreMessage
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor

import kotlinx.coroutines.launch

/**
 * The type value is passed unchanged to every load call, so the category shown is whatever the
 * caller names. The topPadding value pushes the header and list down from the top edge.
 */
@Composable
fun SystemMessageScreen(
    navController: NavController, topPadding: Dp = 0.dp,
    type: String = "system", title: String = "系统消息",
    viewModel: MessageViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // 加载系统通知
    LaunchedEffect(Unit) {
        // 查看是否有更新
        if (viewModel.refreshSystemMessage) {
            // 重新获取系统通知
            viewModel.loadSystemMessage(type)
            // 关闭更新
            viewModel.refreshSystemMessage = false
        }
    }

    // 列表状态
    val state = rememberLazyListState()

    // 监听列表尺寸
    LaunchedEffect(viewModel.systemMessageList.size) {
    }

    // This scope is tied to the composition, so refresh and load work launched in it is cancelled
    // when the screen leaves. It is handed to the view model for paging loads and also used for
    // pull-to-refresh.
    val scope = rememberCoroutineScope()

    // 监听列表变化的效果
    LaunchedEffect(state) { // 监听 LazyListState
        // 使用 "snapshotFlow" 来监听滚动状态的变化
        snapshotFlow { state.layoutInfo.visibleItemsInfo }
            .collect { infoList->
                infoList.forEach { info->
                    try{
                        // Keys that aren't Strings are skipped, so only rows keyed in itemsIndexed
                        // below reach the view model.
                        val key = info.key as? String
                        if (key!=null){
                            // The "item_" prefix is stripped to recover the row's position in
                            // systemMessageList, for example "item_12" becomes 12. This runs for
                            // every visible row on each layout change, so the same index can
                            // arrive many times while scrolling.
                            viewModel.onLoadSystemMessageIndex(type,key.replace("item_","").toInt(),scope)
                        }
                    }catch (e:Exception){
                        // A key that fails to parse as an Int throws here. The exception is caught
                        // inside the loop, so the other visible rows are still reported and the
                        // collector keeps running.
                        e.printStackTrace()
                    }
                }
            }
    }

    // 下拉刷新控制
    val pullRefreshState = rememberPullRefreshStateV2(
        refreshing = viewModel.systemMessageFetching,
        onRefresh = {
            // 重新获取系统通知
            scope.launch { viewModel.loadSystemMessage(type,false) }
        }
    )

    // 获取虚拟键的高度
    val navigationBarHeight = LocalNavigationBarHeight.current
    // Bottom padding equal to the navigation bar height keeps the end of the list above the system
    // navigation keys.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(commonGrayColor)
            .padding(bottom = navigationBarHeight)
    ) {
        // 占位
        Spacer(modifier = Modifier
            .height(topPadding)
            .fillMaxWidth())

        // 主体内容
        Box(modifier = Modifier.padding(top = topPadding)) {
            Column {
                // With SpaceBetween, the back icon, the title and an empty box are spread across
                // the row. This places the title between the icon and the box.
                Row(
                    modifier = Modifier
                        .height(48.dp)
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The back icon pops this screen with navigateUp.
                    Image(
                        painter = painterResource(id = R.drawable.ic_top_back),
                        contentDescription = stringResource(R.string.go_back),
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .noEffectClickable { navController.navigateUp() }
                    )

                    Text(
                        text = title,
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanBold
                    )

                    // This empty box only balances the back icon so the title isn't pushed to the
                    // right edge.
                    Box(modifier = Modifier.size(24.dp))
                }

                // The divider is a hairline at 0.1dp high and 10% opacity.
                HorizontalDivider(
                    modifier = Modifier.height(0.1f.dp),
                    color = textDefaultColor.copy(alpha = 0.1f) // 透明度 10%
                )

                // 列表内容
                Box(modifier = Modifier.fillMaxSize()) {
                    // The pullRefreshV2 modifier feeds drag gestures into pullRefreshState. The
                    // indicator is a sibling in the enclosing Box, drawn over the list at the top
                    // centre.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .pullRefreshV2(pullRefreshState),
                        state = state,
                    ) {
                        // Keys are built from the index, not the message, so the key at a position
                        // stays the same when the list changes. The collector above parses these
                        // keys back into positions, so the format must match the "item_" prefix it
                        // strips.
                        itemsIndexed(
                            items = viewModel.systemMessageList,
                            key = { index, _ -> "item_$index" }
                        ) { _, message ->
                            SystemMessageListItem(navController, message)
                        }

                        item {
                            // The footer shows its loading state while systemMessageFetchEnd is
                            // false, meaning further pages may still come.
                            LoadMoreMessage(!viewModel.systemMessageFetchEnd)
                        }
                    }

                    // 下拉刷新 indicator
                    PullRefreshIndicatorV2(
                        refreshing = viewModel.systemMessageFetching,
                        state = pullRefreshState,
                        backgroundColor = tabIndicatorDefaultColor,
                        contentColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
                        modifier = Modifier.align(Alignment.TopCenter)
                    )
                }
            }
        }
    }
}
