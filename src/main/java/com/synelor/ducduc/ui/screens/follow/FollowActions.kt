/*
 * Follow-list actions shared by the fans and follows screens, all working on one FollowViewModel.
 * Loading goes through initData, and loadFollows skips the request when the chosen list already
 * has rows. toggleFollow updates the row through applyFollowState before the network call and
 * replays it with the opposite value if the call fails. sendUnfollow expects the caller to have
 * changed the row already, so it only repairs the row on failure. A type of "fans" selects the
 * fans list, and any other value is treated as the follows list.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.GlobalHolder

/** 首次进入：列表为空时加载第一页 */
internal suspend fun loadFollows(sharedViewModel: SharedViewModel, viewModel: FollowViewModel, type: String) {
    val list = if (type == "fans") viewModel.fans else viewModel.follows
    if (list.isEmpty()) {
        // A null current user id is passed on to initData as is.
        viewModel.initData(sharedViewModel.me?.userId, type)
    }
}

/** 下拉刷新：重新加载第一页 */
internal suspend fun refreshFollows(sharedViewModel: SharedViewModel, viewModel: FollowViewModel, type: String) {
    viewModel.initData(sharedViewModel.me?.userId, type)
}

/**
 * 关注按钮：切换对该用户的关注。界面先更新，请求失败时还原并提示。
 * 粉丝列表里关注对方即成为互关；关注列表里同步调整关注总数。
 */
internal suspend fun toggleFollow(
    follow: MemoryFollowItem,
    type: String,
    viewModel: FollowViewModel,
    mutationViewModel: MutationViewModel
) {
    // The row's current state decides the direction: a row that is following leads to an unfollow
    // request.
    val newFollow = !follow.following.value
    applyFollowState(follow, type, viewModel, newFollow)
    if (viewModel.followUser(follow.user.userId, newFollow)) {
        mutationViewModel.recordUserFollowUpdate(follow.user.userId, newFollow)
    } else {
        // Replaying with the opposite value also undoes the follows total. For example, a follow
        // that raised the total from 10 to 11 brings it back to 10.
        applyFollowState(follow, type, viewModel, !newFollow)
        GlobalHolder.sharedViewModel().toast(R.string.follow_failed)
    }
}

/**
 * 取消关注（底部弹窗里确认后调用，界面已先行更新）。失败时恢复关注状态与总数并提示。
 */
internal suspend fun sendUnfollow(
    viewModel: FollowViewModel,
    item: MemoryFollowItem,
    mutationViewModel: MutationViewModel
) {
    if (viewModel.followUser(item.user.userId, false)) {
        item.mutual.value = false
        mutationViewModel.recordUserFollowUpdate(item.user.userId, false)
    } else {
        // Restores the displayed flag and the model flag. The mutual flag is left unchanged here.
        item.following.value = true
        item.model.following = true
        // The total to restore is chosen by the list that holds this model, because no type is
        // passed in. A null total stays null.
        if (viewModel.fans.contains(item.model)) {
            viewModel.fansTotal?.let { viewModel.fansTotal = it + 1 }
        } else {
            viewModel.followsTotal?.let { viewModel.followsTotal = it + 1 }
        }
        GlobalHolder.sharedViewModel().toast(R.string.operation_failed)
    }
}

private fun applyFollowState(follow: MemoryFollowItem, type: String, viewModel: FollowViewModel, following: Boolean) {
    follow.following.value = following
    follow.model.following = following
    // In the fans list the other user already follows me, so following back makes the pair mutual.
    // The follows list keeps its count instead. A null total is left null.
    if (type == "fans") {
        follow.mutual.value = following
    } else {
        viewModel.followsTotal?.let { viewModel.followsTotal = if (following) it + 1 else it - 1 }
    }
}

/** 列表末尾与底部留白之间的间隔 */
@Composable
fun FollowListSpacer() {
    Spacer(modifier = Modifier.height(20.dp))
}
