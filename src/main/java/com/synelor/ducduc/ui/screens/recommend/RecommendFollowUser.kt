package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * 首页点击关注：uid 为作者 id，为空时不发请求；item 的 uid 作为来源帖子一并上报。
 * 结果由 RecommendViewModel.followUser 写回各 Tab 列表与 MutationViewModel。
 */
internal suspend fun followUser(
    recommendViewModel: RecommendViewModel,
    uid: String?,
    targetFollowState: Boolean,
    item: IPostModel,
    mutationViewModel: MutationViewModel,
) {
    if (uid == null) return
    recommendViewModel.followUser(uid, targetFollowState, item.uid, mutationViewModel)
}
