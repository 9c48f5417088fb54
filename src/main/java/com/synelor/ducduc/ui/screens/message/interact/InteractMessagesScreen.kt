/*
 * Shows one type of interaction notification as a pull-to-refresh list below a header with a back
 * button and a title chosen from `type`. All list data, paging and fetching state lives in
 * `MessageViewModel`. This screen starts a load on entry when the view model's refresh flag is
 * set, pushes like and comment counts from the shared `MutationViewModel` into it, reports which
 * rows are visible and resets that state when it leaves composition. The helpers below turn a
 * millisecond timestamp into relative text and draw the list footer.
 */
package com.synelor.ducduc.ui.screens.message.interact

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Keeps the type's data in the view model rather than local state, so it survives recomposition
 * and is cleared only by the dispose block.
 */
@Composable
fun InteractMessagesScreen(
    type: String,
    navController: NavController,
    headerHeight: Dp,
    viewModel: MessageViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    LaunchedEffect(Unit) {
        // Runs once per entry into composition, and loads only when the view model's flag asks for
        // it. The flag is cleared after the call returns, so a later entry reuses the existing
        // list unless something sets the flag again.
        if (viewModel.refreshInteractMessage) {
            viewModel.loadInteractMessage(type)
            viewModel.refreshInteractMessage = false
        }
    }
    // 创建懒加载列表状态
    val lazyListState = rememberLazyListState()

    // Keyed on the map's size, so this reruns only when a post is added or removed, not when an
    // existing entry's counts change. Each run replays every stored mutation.
    LaunchedEffect(mutationViewModel.likeUpdatedPosts.size) {
        for ((postId, likes) in mutationViewModel.likeUpdatedPosts) {
            // The loop variable `type` shadows the screen's parameter. Every inner entry triggers
            // its own call with the same `postId`.
            for ((type, likeMutation) in likes) {
                viewModel.updateLikeState(postId, likeMutation.likeCount, likeMutation.isLiked)
            }
        }
    }

    // Also keyed on size, so each run replays every recorded comment count into the view model.
    LaunchedEffect(mutationViewModel.commentUpdatedPosts.size) {
        for (commentUpdateInfo in mutationViewModel.commentUpdatedPosts) {
            viewModel.updateCommentState(commentUpdateInfo.postId, commentUpdateInfo.commentCount)
        }
    }

    // 消息列表大小变化时触发
    LaunchedEffect(viewModel.interactMessageList.size) {
    }

    // 获取协程作用域用于执行异步操作
    val scope = rememberCoroutineScope()
    
    // 组件销毁时清除列表
    DisposableEffect(Unit) {
        // Puts paging back to its starting point: no cursor, more pages assumed, not fetching,
        // nothing visible. The in-memory cache for this type is dropped too.
        // `refreshInteractMessage` is left as it is, so the next entry only reloads if that flag
        // is true.
        onDispose {
            // 清空状态
            viewModel.interactMessageList.clear()
            viewModel.interactMessageCursor = null
            viewModel.interactMessageHasMore = true
            viewModel.interactMessageFetching = false
            viewModel.interactMessagesVisibleItems = emptySet()
            
            // 从记忆缓存中移除该类型的数据
            viewModel.interactMessageMemoryCache.remove(type)
        }
    }

    // The string keys built here use the same `item_<index>` form as the list's item keys. The
    // footer row is included too, under the index equal to the list size. For example, rows 3 to 5
    // on screen give {"item_3","item_4","item_5"}.
    LaunchedEffect(lazyListState) {
        snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo }
            .collect { visibleItems ->
                // 收集可见项keys
                val uniqueKeys = visibleItems.map { "item_${it.index}" }.toSet()
                
                // 避免没有变化时重复触发更新
                if (viewModel.interactMessagesVisibleItems != uniqueKeys) {
                    // The set is compared before it is stored, so scrolling within the same rows
                    // neither rewrites it nor starts another snapshot.
                    viewModel.interactMessagesVisibleItems = uniqueKeys
                    
                    // 在协程中调用suspend函数
                    scope.launch {
                        // Launched in the composition scope, so it is cancelled when the screen
                        // leaves. Several snapshots can overlap if the visible rows change
                        // quickly.
                        viewModel.snapshotInteractMessagesVisibleItems()
                    }
                }
            }
    }


    // 自定义下拉刷新
    val pullRefreshState = rememberPullRefreshStateV2(
        refreshing = viewModel.interactMessageFetching,
        onRefresh = {
            scope.launch {
                // `refresh = true` is passed so the view model reloads from the start instead of
                // appending.
                viewModel.loadInteractMessage(type = type, refresh = true)
            }
        }
    )


    // 获取标题
    val title = when (type) {
        "rabbit_comment" -> stringResource(R.string.notifications_comment)
        "rabbit_like" -> stringResource(R.string.likes_and_collects)
        else -> stringResource(R.string.new_followers)
    }

    // 布局
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).padding(bottom = LocalNavigationBarHeight.current)
    ) {
        // 使用原生Spacer
        Spacer(modifier = Modifier.height(headerHeight).fillMaxWidth())

        // Inside a Box the Spacer above overlaps instead of pushing content down, so this padding
        // is what places the content under the header.
        Box(modifier = Modifier.padding(top = headerHeight)) {
            Column {
                // 顶部工具栏
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.height(48.dp).padding(horizontal = 16.dp).fillMaxWidth()
                ) {
                    // 返回按钮
                    Image(
                        painter = painterResource(id = R.drawable.ic_top_back),
                        contentDescription = stringResource(R.string.go_back),
                        modifier = Modifier.size(32.dp).clip(CircleShape).noEffectClickable { navController.navigateUp() }
                    )

                    // 标题
                    Text(
                        text = title, fontSize = 14.sp, color = textDefaultColor, fontFamily = sourceHanBold
                    )

                    // 占位
                    Box(modifier = Modifier.size(24.dp)) {}
                }

                // 分割线
                HorizontalDivider(
                    color = textDefaultColor.copy(alpha = 0.1f),
                    modifier = Modifier.height(0.1.dp)
                )
        
                // 列表与下拉刷新指示器容器
                Box(modifier = Modifier.fillMaxSize()) {
                    // 列表
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().pullRefreshV2(pullRefreshState),
                        state = lazyListState
                    ) {
                        // Keys come from position, not from message identity. A row inserted at
                        // the top shifts every key after it.
                        val interactMessageList = viewModel.interactMessageList
                        // 消息项
                        itemsIndexed(
                            items = interactMessageList,
                            key = { index, _ -> "item_$index" }
                        ) { index, item ->
                            MessageItem(index, item, interactMessageList, viewModel, navController, scope)
                        }
        
                        // 加载更多消息
                        item {
                            // Shows "loading more" whenever more pages are expected, whether or
                            // not a fetch is running. It switches to "all loaded" only once
                            // `interactMessageHasMore` is false.
                            LoadMoreMessage(loading = viewModel.interactMessageHasMore);
                        }
                    }
        
                    // 显示加载指示器
                    PullRefreshIndicatorV2(
                        refreshing = viewModel.interactMessageFetching,
                        state = pullRefreshState,
                        contentColor = tabIndicatorDefaultColor,
                        backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
                        modifier = Modifier.align(Alignment.TopCenter)
                    )
                }
            }
        }
    }

}

// 格式化时间差
@Composable
fun formatTimeDifference(timestamp: Long): String {
    // Marked composable only because of `stringResource`. The timestamp is epoch milliseconds, and
    // integer division drops the remainder, so 150 999 ms becomes 150 s.
    val now = System.currentTimeMillis()
    val diff = (now - timestamp) / 1000 // 转换为秒
    
    return when {
        // A timestamp in the future gives a negative difference and falls back to the date.
        diff < 0 -> formatDate(timestamp)
        diff < 60 -> "$diff" + stringResource(R.string.seconds_ago)
        diff < 3600 -> "${diff / 60}" + stringResource(R.string.minutes_ago)
        diff < 86400 -> "${diff / 3600}" + stringResource(R.string.hours_ago)
        // 345600 s is four days, so the longest relative label is "3 days ago". For example, 7200
        // s gives "2" plus the hours suffix, and 400000 s prints the date.
        diff < 345600 -> "${diff / 86400}" + stringResource(R.string.days_ago)
        else -> formatDate(timestamp)
    }
}

// 格式化日期时间
fun formatDate(timestamp: Long): String {
    // Uses the device's default zone, so the same timestamp can show a different day on devices in
    // other zones.
    val date = LocalDateTime.ofInstant(
        Instant.ofEpochMilli(timestamp),
        ZoneId.systemDefault()
    )
    
    // Month and day only, with no year. For example, epoch 0 in a UTC zone prints "01-01".
    val formatter = DateTimeFormatter.ofPattern("MM-dd")
    return date.format(formatter)
}


/**
 * Used as the single trailing item of the message list, 30 dp tall below 10 dp of top padding.
 */
@Composable
fun LoadMoreMessage(
    loading: Boolean
) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp).height(30.dp)
    ) {
        // The `loading` flag only picks the text; no spinner is drawn.
        val status = if (loading) R.string.loading_more else R.string.all_messages_loaded;
        Text(
            text = stringResource(status),
            fontSize = 12.sp,
            fontFamily = sourceHanRegular,
            color = textDefaultColor.copy(alpha = 0.4f),
            lineHeight = 20.sp
        )
    }
}
