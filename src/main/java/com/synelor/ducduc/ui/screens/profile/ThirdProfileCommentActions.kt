/*
 * Click handlers for comment items on another user's profile. The three open actions all go
 * through openParentPost, differ only in whether the detail screen scrolls to the comment area,
 * and always open the parentPost given at construction rather than the clicked item. The share
 * action records a share and shows a toast only if sharing reports success. Every action checks
 * login first and sends a logged-out user to phone login.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 打开评论所属的帖子。未登录时去手机登录；没有所属帖子时不处理。
 * scrollToComments 为 true 时详情页打开后滚到评论区。
 */
private fun openParentPost(
    sharedViewModel: SharedViewModel,
    navController: NavController,
    parentPost: PostModel?,
    scope: CoroutineScope,
    clicked: IPostModel,
    scrollToComments: Boolean,
) {
    // Login is checked before parentPost, so a logged-out user goes to login even when there is no
    // parent post.
    if (sharedViewModel.me == null) {
        navigateSafely(navController, "PHONE_LOGIN")
        return
    }
    val target = parentPost ?: return
    // Both shared fields are set synchronously before the coroutine is launched, so they are
    // already in place when postClick starts.
    sharedViewModel.autoScrollToCommentArea = scrollToComments
    sharedViewModel.curPost = target
    scope.launch {
        // postClick gets the clicked comment as well as target, but target is always the parent
        // post.
        postClick(sharedViewModel, clicked, navController, target)
    }
}

/** 点击评论：打开所属帖子 */
internal class ShowCommentAction(
    private val sharedViewModel: SharedViewModel,
    private val parentPost: PostModel?,
    private val scope: CoroutineScope,
    private val navController: NavController,
) : (IPostModel) -> Unit {
    override fun invoke(comment: IPostModel) {
        openParentPost(sharedViewModel, navController, parentPost, scope, comment, false)
    }
}

/** 点击回复：打开所属帖子并滚到评论区 */
internal class CommentReplyAction(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val parentPost: PostModel?,
    private val scope: CoroutineScope,
) : (IPostModel) -> Unit {
    override fun invoke(comment: IPostModel) {
        openParentPost(sharedViewModel, navController, parentPost, scope, comment, true)
    }
}

/** 点击评论下方的帖子预览：打开该帖子 */
internal class ParentPostAction(
    private val sharedViewModel: SharedViewModel,
    private val parentPost: PostModel,
    private val scope: CoroutineScope,
    private val navController: NavController,
) : (PostModel) -> Unit {
    override fun invoke(post: PostModel) {
        // The clicked post is only passed along as the clicked item; the post that opens is still
        // the parentPost fixed at construction.
        openParentPost(sharedViewModel, navController, parentPost, scope, post, false)
    }
}

/** 转发评论：记一次分享。未登录时去手机登录 */
internal class CommentShareAction(
    private val sharedViewModel: SharedViewModel,
    private val scope: CoroutineScope,
) : (IPostModel, Int) -> Unit {
    override fun invoke(comment: IPostModel, index: Int) {
        if (sharedViewModel.me == null) {
            // Uses the global nav controller because this action is not given one.
            navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
            return
        }
        scope.launch {
            if (sharedViewModel.sharePost(comment.uid)) {
                sharedViewModel.toast(R.string.share_success)
            }
        }
    }
}
