/*
 * Turns a post tap into a coroutine launched in the given scope that runs the suspending
 * clickPostAndNavigate, so the click callback itself stays non-suspending.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PostClickHandler(
    private val scope: CoroutineScope,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val item: PostModel
) : (IPostModel) -> Unit {
    override fun invoke(postM: IPostModel) {
        scope.launch {
            clickPostAndNavigate(sharedViewModel, postM, navController, item)
        }
    }
}

/**
 * 推荐流帖子卡片的点击回调：点击即以该帖子打开详情（同 PostClickHandler）。
 */
fun CoroutineScope.postClickHandler(
    sharedViewModel: SharedViewModel,
    navController: NavController,
    post: PostModel
): () -> Unit {
    val handler = PostClickHandler(this, sharedViewModel, navController, post)
    // The returned lambda passes the captured post both as the clicked post and as the item used
    // for click tracking.
    return { handler(post) }
}
