/*
 * Shows the list of blocked accounts held by BlackAccountListViewModel. The list supports
 * pull-to-refresh and loads the next page when the user scrolls near its end. Tapping an account
 * opens a confirm dialog that unblocks it. BlackAccountListScreen reads the view model's state
 * (dislikeUsers, isFetching, isLoadingMore, hasMoreUsers, loadError, deleteTarget) and calls
 * refresh, loadMore and deleteDislikedUser, passing in its own coroutine scope. BlackAccountItem
 * only reports taps, which set deleteTarget and so open the dialog. Confirming clears
 * deleteTarget, then launches unblockUser, which shows a success or error toast through
 * SharedViewModel based on the Boolean that deleteDislikedUser returns.
 */
package com.synelor.ducduc.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.CustomDialog
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 拉黑账号列表页
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BlackAccountListScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    viewModel: BlackAccountListViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // Comes from rememberCoroutineScope, so work launched in it by refresh, loadMore or an unblock
    // is cancelled when this screen leaves composition.
    val scope = rememberCoroutineScope()
    // Captured here because unblockUser runs in a coroutine, where stringResource cannot be
    // called, so it uses Context.getString instead.
    val context = LocalContext.current

    // 初始化：有内存数据则直接展示，否则刷新
    LaunchedEffect(Unit) {
        // Runs once per entry into composition. Users already held by the view model are shown
        // without a new fetch, but isInitialLoading must still be cleared or the load-more effect
        // below would return early.
        if (viewModel.dislikeUsers.isEmpty()) {
            viewModel.refresh(scope)
        } else {
            viewModel.isInitialLoading = false
        }
    }

    // isFetching drives both the pull state and the indicator drawn at the top of the content box.
    val pullRefreshState = rememberPullRefreshStateV2(
        refreshing = viewModel.isFetching,
        onRefresh = { viewModel.refresh(scope) }
    )
    val listState = rememberLazyListState()

    // 触底加载更多
    LaunchedEffect(viewModel.dislikeUsers.size) {
        if (viewModel.dislikeUsers.isEmpty() || viewModel.isInitialLoading) return@LaunchedEffect
        snapshotFlow {
            val totalItems = listState.layoutInfo.totalItemsCount
            // Before any item is laid out, this emits (true, false, false), which reads as
            // "already loading" and can never pass the check below.
            if (totalItems == 0) return@snapshotFlow Triple(true, false, false)
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // totalItemsCount includes the footer item. With 20 users the total is 21, so
            // nearBottom becomes true once index 19 (the last user) or the footer is visible.
            val nearBottom = lastVisible?.let { it.index >= listState.layoutInfo.totalItemsCount - 2 } ?: false
            // Combined with distinctUntilChanged, collect only runs when one of the three values
            // changes, so scrolling while already near the bottom does not call loadMore again.
            Triple(viewModel.isLoadingMore, viewModel.hasMoreUsers, nearBottom)
        }
            .distinctUntilChanged()
            .collect { (isLoadingMore, hasMore, nearBottom) ->
                val hasRealError = viewModel.loadError && !viewModel.isFetching && !viewModel.isLoadingMore && viewModel.dislikeUsers.isNotEmpty()
                // loadMore is also skipped while loadError is set, nothing is fetching or loading,
                // and the list is non-empty. After a failed page, simply sitting at the bottom
                // does not start another load by itself.
                if (!isLoadingMore && hasMore && nearBottom && !hasRealError) {
                    viewModel.loadMore(scope)
                }
            }
    }

    CommonLayout {
        Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF8F8F8))) {
            Spacer(modifier = Modifier.height(topPadding).fillMaxWidth().background(Color.White))
            // 导航栏
            Row(
                modifier = Modifier.fillMaxWidth().height(50.dp).background(Color.White).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(painterResource(R.drawable.back_icon), stringResource(R.string.go_back),
                    Modifier.size(24.dp).clickable { navController.popBackStack() })
                Text(stringResource(R.string.blocked_list), fontFamily = sourceHanBold,
                    fontSize = 14.sp, lineHeight = 21.sp, color = textDefaultColor)
                // An empty box the same size as the back icon, so SpaceBetween keeps the title
                // centred.
                Box(Modifier.size(24.dp), contentAlignment = Alignment.TopStart) {}
            }
            Spacer(Modifier.height(16.dp))

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                when {
                    // The empty state needs both an empty list and no fetch in progress, so during
                    // a refresh the LazyColumn stays in place. The scroll wrapper lets the empty
                    // state take the same pull gesture as the list.
                    viewModel.dislikeUsers.isEmpty() && !viewModel.isFetching -> Box(
                        modifier = Modifier.fillMaxSize()
                            .pullRefreshV2(pullRefreshState)
                            .verticalScroll(rememberScrollState())
                    ) {
                        NoMoreDataIndicator(stringResource(R.string.no_data))
                    }
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize()
                            .clip(RoundedCornerShape(16.dp)).background(Color.White)
                            .pullRefreshV2(pullRefreshState),
                        state = listState
                    ) {
                        // Rows are keyed by userId so each keeps its identity when others are
                        // removed. A tap only records the user as deleteTarget, which is what
                        // opens the dialog.
                        items(viewModel.dislikeUsers, key = { it.userId ?: "" }) { user ->
                            BlackAccountItem(user = user, onClick = { viewModel.deleteTarget = user })
                        }
                        // A single footer item that is always added, which is why the near-bottom
                        // check counts it. It shows loading text during a page load, a small
                        // spacer while more pages remain, otherwise the end marker.
                        item {
                            when {
                                viewModel.isLoadingMore -> Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.Center) {
                                    Text(stringResource(R.string.loading_more), fontSize = 14.sp, color = textDefaultColor.copy(alpha = 0.6f))
                                }
                                viewModel.hasMoreUsers -> Spacer(Modifier.height(8.dp))
                                viewModel.dislikeUsers.isNotEmpty() -> NoMoreDataIndicator()
                                else -> {}
                            }
                        }
                    }
                }
                // Declared after the list, so it is drawn on top of it at the top centre of the
                // box.
                PullRefreshIndicatorV2(viewModel.isFetching, pullRefreshState,
                    tabIndicatorDefaultColor, tabIndicatorDefaultColor.copy(alpha = 0.2f),
                    Modifier.align(Alignment.TopCenter))
            }
        }
    }

    // The dialog is visible exactly while deleteTarget is non-null, and cancel, dismiss and
    // confirm all clear it. Confirm reads userId before clearing so the dialog closes at once; a
    // null userId launches nothing.
    CustomDialog(
        text = "是否将「${viewModel.deleteTarget?.userName ?: ""}」解除拉黑？",
        show = viewModel.deleteTarget != null,
        onCancel = { viewModel.deleteTarget = null },
        onDismiss = { viewModel.deleteTarget = null },
        onConfirm = {
            val userId = viewModel.deleteTarget?.userId
            viewModel.deleteTarget = null
            userId?.let { scope.launch { unblockUser(viewModel, it, sharedViewModel, context) } }
        }
    )
}

/**
 * 拉黑账号列表项
 * 点击整个区域触发解除拉黑弹窗
 */
@Composable
fun BlackAccountItem(user: UserModel, onClick: () -> Unit) {
    // The whole row and the trailing unblock label both invoke the same onClick.
    Column(modifier = Modifier.fillMaxWidth().background(Color.White).clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // The image URL is urlPrefix followed directly by the user's avatar value.
                DucDucImage(url = "$urlPrefix${user.avatar}", modifier = Modifier.size(36.dp).clip(CircleShape))
                Spacer(Modifier.width(12.dp))
                // weight(1f) with single-line ellipsis keeps a long name from pushing the unblock
                // label out of the row.
                Text(user.userName ?: "", modifier = Modifier.weight(1f), fontSize = 16.sp,
                    color = Color(0xFF333333), overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            Text(stringResource(R.string.unblock_user), fontSize = 14.sp,
                color = tabIndicatorDefaultColor, modifier = Modifier.clickable(onClick = onClick))
        }
    }
    // Placed outside the Column, so within a lazy item it draws a thin line under each row rather
    // than inside the clickable area.
    HorizontalDivider(thickness = 0.5.dp, color = textDefaultColor.copy(alpha = 0.1f))
}

/**
 * 解除拉黑：成功后账号从列表移除并提示，失败时提示错误
 */
private suspend fun unblockUser(
    viewModel: BlackAccountListViewModel,
    userId: String,
    sharedViewModel: SharedViewModel,
    context: Context
) {
    // Suspends until deleteDislikedUser reports a result. Success shows the unblock_user label
    // string as the toast; false shows the generic error string.
    if (viewModel.deleteDislikedUser(userId)) {
        sharedViewModel.toast(context.getString(R.string.unblock_user))
    } else {
        sharedViewModel.toast(context.getString(R.string.unknown_error))
    }
}
