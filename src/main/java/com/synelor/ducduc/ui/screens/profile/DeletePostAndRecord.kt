/*
 * Deletes a post through the profile view model, recording the deletion and showing a toast for
 * the result, with ReportDeleteUpdate receiving the post and its age in seconds.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportDeleteUpdate
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel

// 定义一个用于删除帖子的协程函数
// 参数包括要删除的帖子、处理逻辑的视图模型、变更的视图模型、以及共享的视图模型
suspend fun deletePostAndRecord(
	post: PostModel,
	viewModel: ProfileViewModel,
	mutationViewModel: MutationViewModel,
	sharedViewModel: SharedViewModel
) {
	// 计算帖子从发布到删除的持续时间
	val duration = (System.currentTimeMillis() - post.timestamp) / 1000
	// 报告帖子删除信息和持续时间
	ReportDeleteUpdate(post, duration)

	// 检查是否成功删除了帖子
	val value = viewModel.deletePostNew(post.uid)
	// ReportDeleteUpdate has already run at this point, whether or not the deletion succeeds.
	if (value) {
		// 如果删除成功，记录用户行为并显示成功消息
		mutationViewModel.recordPostAction(post.uid, PostAction.DELETE_POST)
		// Only a successful deletion records DELETE_POST with the mutation view model.
		sharedViewModel.toast(R.string.delete_success)
	} else {
		// 如果删除失败，显示失败消息
		sharedViewModel.toast(R.string.delete_failure)
	}
}
