/*
 * Keeps interaction state in a shared cache (circle membership, topic and post collects, post and
 * comment likes, user follows, topic evaluations) and forwards each change to the shared view
 * model. Setters, apart from topic evaluation, write the cache synchronously first, so getters see
 * the new value at once, then launch the request in the caller's scope. Only the post-collect path
 * checks the result and reverts the cache. Topic evaluation writes the cache only after the remote
 * call returns.
 */
package com.synelor.ducduc.feature.interaction

import android.util.Log
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.reportCollectPost
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 交互状态管理
object InteractionManager {

    /**
     * Resolved through GlobalHolder on every access, so this object holds no reference of its own
     * and always uses the view model's current cache.
     */
    val cache: InteractionCache get() = GlobalHolder.sharedViewModel().interactionCache

    fun getCircleJoinStatus(circle: CircleModel): Boolean = cache.getCircleJoinStatus(circle)
    fun setCircleJoinStatus(circle: CircleModel, isJoin: Boolean, scope: CoroutineScope) {
        cache.setCircleJoinStatus(circle, isJoin)
        scope.launch {
            GlobalHolder.sharedViewModel().followCircle(circle, isJoin)
        }
    }

    fun getTopicCollectStatus(topic: TopicModel): Boolean = cache.getTopicCollectInfo(topic).first
    fun getTopicCollectNumber(topic: TopicModel): Int = cache.getTopicCollectInfo(topic).second
    fun setTopicCollectStatus(topic: TopicModel, isCollect: Boolean, scope: CoroutineScope){
        // The count comes from the cache, not the caller; with a cached count of 0, un-collecting
        // gives -1, which the next line clamps to 0.
        var collectNumber = getTopicCollectNumber(topic)
        if (isCollect) collectNumber++ else collectNumber--
        if (collectNumber < 0) collectNumber = 0
        cache.setTopicCollectInfo(topic, isCollect to collectNumber)
        scope.launch {
            GlobalHolder.sharedViewModel().collectTopic(topic, isCollect)
        }
    }

    fun isPostLiked(post: IPostModel): Boolean = cache.getPostLikeStatus(post).first
    fun getPostLikeNumber(post: IPostModel): Int = cache.getPostLikeStatus(post).second
    fun setPostLikeStatus(post: IPostModel, isLike: Boolean, curLikeNumber: Int, scope: CoroutineScope) {
        // The count is derived from the caller's value, e.g. curLikeNumber 5 with isLike true
        // caches 6.
        val likeNumber = if (isLike) curLikeNumber + 1 else curLikeNumber - 1
        cache.setPostLikeStatus(post, isLike, likeNumber)
        scope.launch {
             // The post's uid is passed in both id positions.
             GlobalHolder.sharedViewModel().likePostOrComment(post.uid, post.uid,isLike)
        }
    }

    fun setCommentLikeStatus(post: IPostModel,entryPostId:String?=null, parentPostId: String?=null, isLike: Boolean, curLikeNumber: Int, scope: CoroutineScope) {
        Log.e("LikeButton", "setCommentLikeStatus ${post.uid}")
        val likeNumber = if (isLike) curLikeNumber + 1 else curLikeNumber - 1
        cache.setPostLikeStatus(post, isLike, likeNumber)
        scope.launch {
            // A null entryPostId falls back to the comment's own uid; parentPostId is forwarded as
            // given, possibly null.
            GlobalHolder.sharedViewModel().likePostOrComment(post.uid, entryPostId ?: post.uid, isLike, isTypeComment = true, parentPostId)
        }
    }

    fun isPostCollected(post: IPostModel): Boolean = cache.getPostCollectStatus(post).first
    fun getPostCollectedNumber(post: IPostModel): Int = cache.getPostCollectStatus(post).second
    fun setPostCollectStatus(post: IPostModel, isCollect: Boolean, from: String?, curCollectNumber: Int, scope: CoroutineScope) {
        Log.d("CollectButton", "setPostCollectStatus ${post.uid} collect=$isCollect from=$from")
        // Like the other setters, the cache changes first; a failed request restores the old state.
        val collectNumber = (if (isCollect) curCollectNumber + 1 else curCollectNumber - 1).coerceAtLeast(0)
        cache.setPostCollectStatus(post, isCollect, collectNumber)
        scope.launch {
            val request = PostsCollectRequest(post.uid, GlobalHolder.interfaceVersion, cancel = !isCollect)
            // A null result fails the == true test, so it is handled like false.
            if (GlobalHolder.sharedViewModel().postsRepository.collectPost(request) == true) {
                reportCollectPost(post.uid, !isCollect)
            } else {
                // Restores the previous flag and the caller's original count, e.g. collecting at 3
                // caches 4, then reverts to 3.
                cache.setPostCollectStatus(post, !isCollect, curCollectNumber)
            }
        }
    }

    fun getUserFollowStatus(user: UserModel): Boolean = cache.getUserFollowStatus(user)
    fun setUserFollowStatus(user: UserModel, isFollow: Boolean, postId:String?=null, scope: CoroutineScope, onlyChangeStatus:Boolean) {
        cache.setUserFollowStatus(user, isFollow)
        // With onlyChangeStatus set, only the cache changes and no follow request is sent.
        if (onlyChangeStatus) return
        scope.launch {
            // A null postId is sent as an empty string.
            GlobalHolder.sharedViewModel().followUser(user.userId, isFollow, postId.orEmpty())
        }
    }

    // 话题评估
    fun setTopicEvaluation(topic: TopicModel, topicEvaluation: TopicEvaluation, selectedKey:String, scope: CoroutineScope) {
        scope.launch {
            val remoteEvaluationTopic = GlobalHolder.sharedViewModel().evaluateTopic(topic.uid, selectedKey)
            // With no remote evaluation, the caller's evaluation is cached with mine set to
            // selectedKey. A null sumNumber becomes 0.
            if (remoteEvaluationTopic?.evaluation==null)
            {
                val sumNumber = topicEvaluation?.sumNumber ?: 0
                val newEvaluation = topicEvaluation.copy( mine = selectedKey, sumNumber = sumNumber)
                cache.setTopicEvaluation(topic, newEvaluation)
            }else {
                // Otherwise the server's evaluation replaces the cached one entirely.
                cache.setTopicEvaluation(topic, remoteEvaluationTopic.evaluation!!)
            }
        }
    }

    /**
     * Returns the value cached before setTopicEvaluation's coroutine finishes, and its result
     * afterwards.
     */
    fun getTopicEvaluation(topic: TopicModel): TopicEvaluation? = cache.getTopicEvaluation(topic)


}
