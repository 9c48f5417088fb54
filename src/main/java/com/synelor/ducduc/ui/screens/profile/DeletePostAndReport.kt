/*
 * Reports a post's deletion with its age in seconds, then deletes it through ProfileViewModel;
 * only a successful delete is recorded as DELETE_POST, and either outcome shows a toast.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportDeleteUpdate
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel

private suspend fun deletePostAndReport(
    post: PostModel,
    viewModel: ProfileViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel
) {
    // 1. 计算动态发布至今的秒数
    val now = System.currentTimeMillis()
    // Integer division truncates, so a post made 90,500 ms ago reports 90 seconds.
    val duration = (now - post.timestamp) / 1000
    // 2. 上报删除事件
    ReportDeleteUpdate(post, duration)
    // 3. 执行删除操作, 成功后记录该条动态的删除操作
    val result = viewModel.deletePostNew(post.uid)
    if (result) {
        mutationViewModel.recordPostAction(post.uid, PostAction.DELETE_POST)
        sharedViewModel.toast(R.string.delete_success)
    } else {
        sharedViewModel.toast(R.string.delete_failure)
    }
}
