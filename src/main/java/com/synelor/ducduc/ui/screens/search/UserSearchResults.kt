/*
 * Renders the user tab of search results as a pull-to-refresh, paged list, with one row per user
 * showing the avatar, the highlighted name, follower and like counts and a follow control.
 * UsersSearchResults owns the list state. It reloads through viewModel.pullRefresh, asks the
 * caller for the next page through onLoadMore when the end is reached, and turns each row's follow
 * tap into a viewModel.followUser call. Both the follow path and the row tap first check
 * sharedViewModel.me and send signed-out users to the "PHONE_LOGIN" route on the shared nav
 * controller. SearchFollowItem is a separate bordered follow/followed control, shown on its own by
 * its preview.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.HighLightText
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.components.common.HighlightText
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.FollowBtn
import com.synelor.ducduc.ui.theme.activeGreen
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumber
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun UsersSearchResults(
    users: List<UserModel>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    viewModel: SearchViewModel
) {
    // This scope is tied to the composition, so follow requests launched in it are cancelled if
    // the list leaves the screen.
    val scope: CoroutineScope = rememberCoroutineScope()
    // The refresh spinner is driven by isLoading, so it shows during any load, including load-more
    // requests, not only during a pull.
    val pullRefreshState = rememberPullRefreshStateV2(
        refreshing = isLoading,
        onRefresh = {
            viewModel.pullRefresh()
        }
    )
    val lazyListState = rememberLazyListState()
    // 当滚动到底部时加载更多
    LaunchedEffect(lazyListState.canScrollForward) {
        // The effect restarts each time canScrollForward flips. When it turns false at the list
        // end, a page is requested only if more pages exist and nothing is loading. hasMore and
        // isLoading are read when the key changes and are not keys themselves.
        if (!lazyListState.canScrollForward && hasMore && !isLoading) {
            onLoadMore()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize()
            .pullRefreshV2(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // The placeholder appears only once loading has finished with no users. While the first
        // page loads, the empty LazyColumn stays in place so the pull indicator still works.
        if (users.isEmpty() && !isLoading) {
            EmptyContent()
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = lazyListState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // The index is unused, and with no key lambda the rows are identified by position.
                itemsIndexed(users) { _, user ->
                    UserResultItem(
                        user = user,
                        onFollow = {
                            scope.launch {
                                // Signed-out users are sent to login through the app-wide nav
                                // controller rather than this screen's navController, and no
                                // follow request is sent.
                                if (sharedViewModel.me == null) {
                                    GlobalHolder.sharedNavController().navigateSafely(
                                        "PHONE_LOGIN"
                                    )
                                    return@launch
                                }
                                // A null follow flag counts as not followed, so the tap sends
                                // follow = true. For example, follow == true sends false, which is
                                // an unfollow.
                                val isFollowing = user.follow == true
                                // A missing userId is sent as an empty string.
                                val res = viewModel.followUser(
                                    userId = user.userId ?: "",
                                    follow = !isFollowing,
                                    mutationViewModel = mutationViewModel
                                )
                                // Only a result of exactly 1 counts as success. A null result or
                                // any other value shows the follow-failed toast.
                                if (res != null && res == 1) {

                                } else {
                                    sharedViewModel.toast(R.string.follow_failed)
                                }
                            }
                        },
                        navController = navController,
                        highlights = if (user.highlights?.isNotEmpty() == true) {
                            // Only the userName of the first highlight entry is passed on to mark
                            // up the name.
                            user.highlights[0].userName
                        } else {
                            null
                        })
                }
                // 加载更多指示器
                if (hasMore && !isLoading) {
                    // This footer also calls onLoadMore when it is composed, that is, when it
                    // scrolls into view, alongside the canScrollForward effect. The Unit key makes
                    // it fire once each time the item enters composition.
                    item {
                        LaunchedEffect(Unit) {
                            onLoadMore()
                        }
                        LoadingIndicator()
                    }
                }
                // 没有更多数据提示
                if (!isLoading && !hasMore && users.isNotEmpty()) {
                    // Shown only when the list is non-empty, loading has stopped and no more pages
                    // are reported.
                    item {
                        NoMoreDataIndicator()
                    }
                }

            }
        }
        // Declared after the list inside the Box, so it is drawn above the list at the top centre.
        PullRefreshIndicatorV2(
            refreshing = isLoading, state = pullRefreshState,
            backgroundColor = tabIndicatorDefaultColor.copy(0.2f),
            contentColor = tabIndicatorDefaultColor,
            modifier = Modifier.align(Alignment.TopCenter)
        )

    }
}

@Composable
fun UserResultItem(
    user: UserModel,
    navController: NavController,
    onFollow: ((UserModel) -> Unit)? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    highlights: List<HighLightText>? = null
) {
    // Tapping the row opens the user's profile for signed-in users and otherwise goes to login, as
    // the follow path does.
    val onClick: () -> Unit = {
        if (sharedViewModel.me == null) {
            GlobalHolder.sharedNavController().navigateSafely(
                "PHONE_LOGIN"
            )
        } else {
            navController.navigateSafely(
                "UserInfo?userId=${user.userId}"
            )
        }
    };
    Row(
        modifier = Modifier
            .noEffectClickable(onClick = onClick)
            .height(48.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The avatar path is appended to the global urlPrefix to form the image URL.
        DucDucImage(
            url = urlPrefix + user.avatar,
            modifier = Modifier
                .clip(radiusAllShape)
                .size(48.dp)
        )
        // weight(1f) lets the text column take the width left between the avatar and the follow
        // button.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalAlignment = Alignment.Start
        ) {
            HighlightText(
                text = user.userName ?: "",
                highlights = highlights,
                modifier = Modifier.weight(1f),
                fontSize = 14.sp
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Counts default to 0 when missing and pass through formatNumber. The label and
                // the number are joined with a middle dot, as in the likes text below.
                Text(
                    text = stringResource(R.string.followers_count) + ("·") + formatNumber(
                        user.fansNumber ?: 0
                    ),
                    color = Color.Black.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    lineHeight = 18.sp
                )
                Text(
                    text = stringResource(R.string.likes_count) + ("·") + formatNumber(
                        user.likeNumber ?: 0
                    ),
                    color = Color.Black.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    lineHeight = 18.sp
                )
            }
        }

        // The follow button is hidden on the viewer's own row. When signed out, me?.userId is
        // null, so the button shows for any user whose userId is non-null.
        if (sharedViewModel.me?.userId != user.userId) {
            // FollowBtn's callback forwards this row's user to onFollow. The lambda from
            // UsersSearchResults ignores that argument and uses the user it captured.
            FollowBtn(user, {
                onFollow?.invoke(user)
            })
        }
    }
}

/**
 * 关注按钮
 */
@Composable
fun SearchFollowItem(
    isFollowed: Boolean = false,
    isHidden: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // Wraps the optional callback in a non-null lambda so noEffectClickable always gets a handler.
    // With a null callback, a tap does nothing.
    val onClick: () -> Unit = {
        onClick?.invoke()
    };
    // When hidden, nothing is emitted, so the control takes no space.
    if (!isHidden) {
        Row(
            modifier = Modifier
                .border(
                    1.dp, if (isFollowed) {
                        textDefaultColor.copy(alpha = 0.2f)
                    } else {
                        activeGreen
                    },
                    radiusAllShape
                )
                .padding(horizontal = 6.dp, vertical = 1.dp)
                .noEffectClickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The plus icon appears only in the not-followed state.
            if (!isFollowed) {
                Icon(
                    painter = painterResource(R.drawable.add_svg),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFF45C329)
                )
            }
            // The label string and its colour switch together with isFollowed.
            Text(
                text = stringResource(
                    if (isFollowed)
                        R.string.followed
                    else R.string.follow
                ),
                color = if (isFollowed) textDefaultColor.copy(alpha = 0.9f) else Color(0xFF45C329),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular
            )
        }
    }
}

@AppPreviews
@Composable
fun PreviewSearchFollowItem() {
    // Uses the defaults, so the preview shows the visible, not-followed state.
    SearchFollowItem()
}
