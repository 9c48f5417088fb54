/*
 * Builds pieces of the activity landing screen around ActivityLandingViewModel. The header and
 * front-layer functions return composable lambdas, which the caller places into its two-layer
 * layout. ActivityLandingLoadMoreCollector drives paging from a (loading, has more, near end)
 * flow. The front layer's pull-to-refresh calls the view model's init, and its delete lambda calls
 * deletePlayground. When the screen leaves composition, ActivityLandingDisposeEffect clears the
 * stage from GenerateTaskViewModel's dirty set and may mark its play notifications as read.
 * PlaygroundCard draws one entry of the grid.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.network.response.ActivityInvitationPlayground
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.V2Style
import com.synelor.ducduc.track.ReportClickActivityUpdate
import com.synelor.ducduc.track.ReportDeleteActivityUpdate
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 离开活动落地页：这一关卡的通知标为已读，不再算作待刷新的关卡。
 */
class ActivityLandingDisposeEffect(
    private val sharedViewModel: SharedViewModel,
    private val generateTaskViewModel: GenerateTaskViewModel,
    private val stageId: String,
    private val profileViewModel: ProfileViewModel
) : DisposableEffectResult {
    /**
     * Called when the owning DisposableEffect leaves composition or restarts. The stage is removed
     * from dirtyStages even when stageId is empty.
     */
    override fun dispose() {
        generateTaskViewModel.dirtyStages.remove(stageId)
        // Notifications are marked read only when the profile's selected activity is this same
        // non-empty stage. The call is launched in sharedViewModel.backgroundScope, so it is not
        // cancelled along with the screen.
        if (profileViewModel.curSelectedActivity?.stageId == stageId && stageId.isNotEmpty()) {
            sharedViewModel.backgroundScope.launch {
                generateTaskViewModel.readPlayNotifications(stageId)
            }
        }
    }
}

/**
 * 收到 (加载中, 还有更多, 接近末尾)：不在加载、还有更多且接近末尾时加载下一页。
 */
class ActivityLandingLoadMoreCollector(
    private val viewModel: ActivityLandingViewModel,
    private val stageId: String
) : FlowCollector<Triple<Boolean, Boolean, Boolean>> {
    /**
     * Example: (false, true, true) loads the next page. (true, true, true) is skipped because a
     * load is running, and (false, false, true) is skipped because nothing is left. loadMoreLatest
     * still applies its own guard as well.
     */
    override suspend fun emit(value: Triple<Boolean, Boolean, Boolean>) {
        val (isLoading, hasMore, nearEnd) = value
        if (!isLoading && hasMore && nearEnd) {
            viewModel.loadMoreLatest(stageId)
        }
    }
}

/**
 * 背景层：返回、活动名和简介、邀请好友按钮；前景层上推时随进度淡出。
 */
fun ActivityLandingHeaderContent(
    boxScope: BoxScope,
    topPadding: Dp,
    style: V2Style,
    navController: NavController,
    shareVisibleState: MutableState<Boolean>,
    invitation: PlayActivityInvitation?
): @Composable (Float, Dp) -> Unit = { progress, _ ->
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(frontLayerHeight.dp + topPadding)
            .padding(top = topPadding),
        verticalArrangement = Arrangement.Top
    ) {
        // The top bar stays fully opaque. Only the text column below it fades.
        TopBar(onBack = { navController.navigateUp() })
        // Alpha is 1 − progress, clamped. Progress 0 shows full opacity, 0.4 gives 0.6, and 1 or
        // more hides the column.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .alpha((1f - progress).coerceIn(0f, 1f)),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With no invitation or no script, the name and the description render as empty text.
            Text(
                text = invitation?.script?.name.orEmpty(),
                color = Color.White,
                fontSize = 22.sp,
                fontFamily = sourceHanBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = invitation?.script?.description.orEmpty(),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            // 有邀请码才能邀请好友
            if (invitation?.inviteCode != null) {
                // The background is style.maskCover converted to a Compose color when it is set,
                // and commonButtonColor otherwise. A tap only flips shareVisibleState to true;
                // showing the share UI is left to whatever observes that state.
                Box(
                    modifier = Modifier
                        .background(style.maskCover?.let { com.synelor.ducduc.utils.toComposeColor(it) } ?: commonButtonColor, RoundedCornerShape(17.dp))
                        .noEffectClickable { shareVisibleState.value = true }
                        .padding(horizontal = 20.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.go_invite),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }
        }
    }
}

/**
 * 前景层：活动参与作品的两列瀑布流，下拉重新加载，自己的作品可以删除。
 */
fun ActivityLandingFrontContent(
    mutationViewModel: MutationViewModel,
    viewModel: ActivityLandingViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    coroutineScope: CoroutineScope,
    stageId: String,
    sharedViewModel: SharedViewModel,
    style: V2Style,
    scrollStates: MutableList<LazyStaggeredGridState>,
    invitation: PlayActivityInvitation?,
    navController: NavController,
    profileViewModel: ProfileViewModel
): @Composable () -> Unit = front@{
    // Without an invitation the lambda returns before composing anything, so not even the refresh
    // container appears.
    val activity = invitation ?: return@front
    // Each call launches its own coroutine. The delete event is reported only when
    // deletePlayground returns true.
    val deletePlayground: (ActivityInvitationPlayground) -> Job = { item ->
        coroutineScope.launch {
            if (viewModel.deletePlayground(item)) {
                ReportDeleteActivityUpdate("done", item.post)
            }
        }
    }
    // loadMoreEnabled is false because paging comes from ActivityLandingLoadMoreCollector, not
    // from this container. headerIndicator builds the mask-cover header for the style and invokes
    // it with the indicator argument.
    UltraSwipeRefresh(
        state = pullRefreshState,
        onRefresh = {
            coroutineScope.launch {
                // The flag stays true while init suspends, which covers the clear and the first
                // page, and is then set back to false.
                pullRefreshState.isRefreshing = true
                viewModel.init(stageId)
                pullRefreshState.isRefreshing = false
            }
        },
        headerScrollMode = NestedScrollMode.FixedContent,
        loadMoreEnabled = false,
        headerIndicator = { MaskCoverHeader(style)(it) },
        modifier = Modifier.background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
    ) {
        // ArtworkGridContent returns a composable that is invoked at once. Its arguments are
        // positional, so their order must match its parameter list.
        ArtworkGridContent(
            scrollStates,
            viewModel.latestPlaygrounds,
            activity,
            navController,
            viewModel.isLoadingMoreLatest,
            profileViewModel,
            viewModel.hasMoreLatest,
            deletePlayground
        )()
    }
}

/**
 * 一条参与作品：封面（按活动比例）、作者；点开作品详情，自己的作品右上角可删除。
 */
@Composable
fun PlaygroundCard(
    item: ActivityInvitationPlayground,
    stageId: String,
    navController: NavController,
    deletePlayground: (ActivityInvitationPlayground) -> Job,
    aspectRatio: Float?,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // An entry without a post draws nothing.
    val post = item.post ?: return
    // The non-null check on userId keeps two null ids from counting as a match.
    val isMine = sharedViewModel.me?.userId != null && sharedViewModel.me?.userId == post.userInfo.userId
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .noEffectClickable {
                // The click is reported before navigation starts.
                ReportClickActivityUpdate("done", post)
                GlobalNavigator.navigatePostDetailSafely(navController, post)
            }
    ) {
        Box {
            // The cover URL is urlPrefix followed by post.cover. When aspectRatio is null the
            // image gets a fixed 200dp height instead.
            DucDucImage(
                url = urlPrefix + post.cover,
                contentDescription = stageId,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (aspectRatio != null) Modifier.aspectRatio(aspectRatio) else Modifier.height(200.dp)),
                contentScale = ContentScale.Crop
            )
            // The delete icon appears only on the viewer's own entries. It sits 6dp in from the
            // top-end corner as a 20dp dark circle, with the glyph inset by 3dp. A tap hands the
            // item to deletePlayground.
            if (isMine) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.delete_artwork),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(20.dp)
                        .background(Color.Black.copy(alpha = 0.4f), CircleShape)
                        .padding(3.dp)
                        .noEffectClickable { deletePlayground(item) },
                    tint = Color.White
                )
            }
        }
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The author row shows a 20dp round avatar, also loaded from urlPrefix plus the path.
            DucDucImage(
                url = urlPrefix + post.userInfo.avatar,
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            // A null userName shows as empty text.
            Text(
                text = post.userInfo.userName.orEmpty(),
                color = textMainColor,
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Adds 2dp under the author row, beneath its own 8dp padding.
        Spacer(modifier = Modifier.height(2.dp))
    }
}
