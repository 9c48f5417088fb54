/*
 * Builds the callbacks that a post card in the topic and circle feed uses. A click runs in a
 * coroutine on the supplied scope. It tells the shared view model to show the comment panel,
 * records the post, opens its detail screen and reports the click. A like writes the new like
 * state and count back through the list view model.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 帖子点击处理器
 */
private class PostClickHandler(
    private val scope: CoroutineScope,
    private val sharedViewModel: SharedViewModel,
    private val post: PostModel,
    private val navController: NavController
) : (IPostModel) -> Unit {

    override fun invoke(item: IPostModel) {
        scope.launch {
            // 标记需要展示评论面板，并记录点击的帖子
            sharedViewModel.needShowCommentPanel = true
            // A post without a uid is recorded as an empty string.
            sharedViewModel.clickPost(post.uid ?: "")
            sharedViewModel.curPost = post

            GlobalNavigator.navigatePostDetailSafely(navController, post)

            // 上报帖子点击
            reportClickPost(PostShowType.USER.value, post.uid)
        }
    }
}

/** 话题圈子流里帖子卡片的点击：打开该帖子的详情 */
internal fun postClickHandler(
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    post: PostModel,
    navController: NavController
): () -> Unit {
    val handler = PostClickHandler(scope, sharedViewModel, post, navController)
    // The returned lambda passes in the captured post, and invoke never reads its item argument.
    return { handler(post) }
}

/** 话题圈子流里帖子卡片点赞后的回调：把新的点赞状态写回列表 */
internal fun postLikeHandler(
    viewModel: TopicAndCircleListViewModel,
    post: PostModel
): (Boolean, Long) -> Unit = { isLike, likeNum ->
    viewModel.applyLikeUpdate(post.uid, isLike, likeNum)
}
