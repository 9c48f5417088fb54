/*
 * Caches interaction state by id in Compose snapshot maps, so UI that reads an entry recomposes
 * when a setter replaces it. Each getter seeds its entry from the model on the first read through
 * getOrPut. After that the cached value wins over whatever later model objects carry, until a
 * setter overwrites it. Every accessor works on the maps of InteractionManager.cache, not on the
 * receiving instance's own maps.
 */
package com.synelor.ducduc.feature.interaction

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * 交互缓存管理
 * 按数据ID存储动态的点赞/收藏状态
 */
class InteractionCache {
    
    // 圈子加入状态缓存：circleId -> joined
    val circleJoinStatusMap = mutableStateMapOf<String, Boolean>()
    
    // 话题收藏状态缓存：topicId -> (collected, collectNumber)
    val topicCollectInfoMap = mutableStateMapOf<String, Pair<Boolean, Int>>()
    
    // 帖子点赞状态缓存：postId -> (isLiked, likeCount)
    var postLikeStatusMap: SnapshotStateMap<String, Pair<Boolean, Int>> = mutableStateMapOf()
    
    // 帖子收藏状态缓存：postId -> (isCollected, collectCount)
    val postCollectStatusMap = mutableStateMapOf<String, Pair<Boolean, Int>>()

    // 用户关注状态缓存：userId -> isFollowed
    val userFollowStatusMap = mutableStateMapOf<String, Boolean>()
    
    // 话题投票状态缓存：topicId -> TopicEvaluation
    val topicEvaluationsMap = mutableStateMapOf<String, TopicEvaluation>()

    /**
     * 设置圈子加入状态
     */
    fun setCircleJoinStatus(circle: CircleModel, isJoin: Boolean) {
        InteractionManager.cache.circleJoinStatusMap[circle.uid] = isJoin
    }

    /**
     * 获取圈子加入状态
     */
    fun getCircleJoinStatus(circle: CircleModel): Boolean {
        // The first read stores circle.follow, with null treated as false. A later CircleModel
        // with a different follow value for the same uid does not change the cached entry.
        return InteractionManager.cache.circleJoinStatusMap.getOrPut(circle.uid) { circle.follow ?: false }
    }

    /**
     * 设置话题收藏状态
     */
    fun setTopicCollectInfo(topic: TopicModel, collectInfo: Pair<Boolean, Int>) {
        InteractionManager.cache.topicCollectInfoMap[topic.uid] = collectInfo
    }

    /**
     * 获取话题收藏状态
     */
    fun getTopicCollectInfo(topic: TopicModel): Pair<Boolean, Int> {
        // For example, a topic with collected=true and collectNumber=5 caches (true, 5). A later
        // topic object with the same uid still returns (true, 5) until setTopicCollectInfo runs.
        return InteractionManager.cache.topicCollectInfoMap.getOrPut(topic.uid) {
            Pair(topic.collected, topic.collectNumber)
        }
    }

    /**
     * 获取帖子点赞状态
     */
    fun getPostLikeStatus(post: IPostModel): Pair<Boolean, Int> {
        // A null post.state seeds (false, likeNumber). The cached count is only replaced through
        // setPostLikeStatus.
        return InteractionManager.cache.postLikeStatusMap.getOrPut(post.uid) { Pair(post.state?.liked ?: false, post.likeNumber) }
    }

    /**
     * 设置帖子点赞状态
     */
    fun setPostLikeStatus(post: IPostModel, isLike: Boolean, likeNumber: Int) {
        // The caller supplies the new count, and this stores it as given with no increment or
        // bounds check.
        InteractionManager.cache.postLikeStatusMap[post.uid] = Pair(isLike, likeNumber)
    }

    /**
     * 获取帖子收藏状态。帖子数据里没有收藏数，首次读取时按 state.collected 记为 1 或 0。
     */
    fun getPostCollectStatus(post: IPostModel): Pair<Boolean, Int> {
        return InteractionManager.cache.postCollectStatusMap.getOrPut(post.uid) {
            val collected = post.state?.collected ?: false
            Pair(collected, if (collected) 1 else 0)
        }
    }

    /**
     * 设置帖子收藏状态
     */
    fun setPostCollectStatus(post: IPostModel, isCollect: Boolean, collectNumber: Int) {
        InteractionManager.cache.postCollectStatusMap[post.uid] = Pair(isCollect, collectNumber)
    }

    /**
     * 设置用户关注状态
     */
    fun setUserFollowStatus(user: UserModel, isFollow: Boolean) {
        InteractionManager.cache.userFollowStatusMap[user.userId] = isFollow
    }

    /**
     * 获取用户关注状态
     */
    fun getUserFollowStatus(user: UserModel): Boolean {
        // Entries are keyed by userId, so every UserModel with that id shares one follow flag once
        // it is seeded.
        return InteractionManager.cache.userFollowStatusMap.getOrPut(user.userId) { user.follow ?: false }
    }

    /**
     * 设置话题投票状态
     */
    fun setTopicEvaluation(topic: TopicModel, topicEvaluation: TopicEvaluation) {
        InteractionManager.cache.topicEvaluationsMap[topic.uid] = topicEvaluation
    }

    /**
     * 获取话题投票状态
     */
    fun getTopicEvaluation(topic: TopicModel): TopicEvaluation? {
        // When the model has no evaluation, this returns null even if an entry for this uid was
        // stored earlier by setTopicEvaluation.
        return if (topic.evaluation != null) {
            // Only the first non-null evaluation seen for the uid is stored. Later model values
            // are ignored unless setTopicEvaluation replaces the entry.
            InteractionManager.cache.topicEvaluationsMap.getOrPut(topic.uid) { topic.evaluation }
        } else {
            null
        }
    }

}
