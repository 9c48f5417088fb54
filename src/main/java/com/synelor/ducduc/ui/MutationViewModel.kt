package com.synelor.ducduc.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** 某类点赞（如 "Like"）变更后的数量与状态 */
data class LikeUpdateInfo(
    val likeCount: Long,
    val isLiked: Boolean,
)

data class CollectUpdateInfo(
    val postId: String,
    val isCollected: Boolean,
)

data class CommentUpdateInfo(
    val postId: String,
    val commentCount: Long,
)

data class FollowUpdateInfo(
    val userId: String,
    val isFollowed: Boolean,
)

/** 帖子文字内容的修改 */
data class ContentUpdateInfo(
    val postId: String,
    val text: String?,
)

/** 帖子/草稿的增删改，页面据此决定下次切换时是否刷新列表 */
enum class PostAction {
    CREATE_POST,
    DELETE_POST,
    CREATE_FORK,
    TOGGLE_COLLECT,
    CREATE_DRAFT,
    UPDATE_DRAFT,
    DELETE_DRAFT,
}

/**
 * 全局的变更记录：点赞、收藏、评论、关注、屏蔽、内容修改和帖子操作。
 * Each record replaces the whole map or list, so a LaunchedEffect keyed on one of them reruns
 * after every change. Records stay until the app process ends or a screen clears its actions.
 */
@HiltViewModel
class MutationViewModel @Inject constructor() : ViewModel() {

    /** 帖子 uid -> 点赞类型 -> 最新点赞信息 */
    var likeUpdatedPosts by mutableStateOf<Map<String, Map<String, LikeUpdateInfo>>>(emptyMap())
        private set

    var collectUpdatedPosts by mutableStateOf<List<CollectUpdateInfo>>(emptyList())
        private set

    var commentUpdatedPosts by mutableStateOf<List<CommentUpdateInfo>>(emptyList())
        private set

    var followUpdatedUsers by mutableStateOf<List<FollowUpdateInfo>>(emptyList())
        private set

    /** 帖子 uid -> 修改后的内容 */
    var contentUpdatedPosts by mutableStateOf<Map<String, ContentUpdateInfo>>(emptyMap())
        private set

    /** 帖子 uid -> 作者是否被屏蔽 */
    var blockUpdatedPosts by mutableStateOf<Map<String, Boolean>>(emptyMap())
        private set

    var postActionInfos by mutableStateOf<Map<PostAction, List<String>>>(emptyMap())
        private set

    /** 话题收藏/取消收藏，最新的在前 */
    var topicCollectUpdatedTopics by mutableStateOf<List<TopicCollectUpdateInfo>>(emptyList())
        private set

    fun recordPostLikeUpdate(postUid: String, origin: String, isLiked: Boolean, likeCount: Long) {
        val postLikes = likeUpdatedPosts[postUid].orEmpty() + (origin to LikeUpdateInfo(likeCount, isLiked))
        likeUpdatedPosts = likeUpdatedPosts + (postUid to postLikes)
    }

    fun recordPostCollectUpdate(postId: String, isCollected: Boolean) {
        // The newest record goes first, since readers take the first match for a post.
        collectUpdatedPosts = listOf(CollectUpdateInfo(postId, isCollected)) +
            collectUpdatedPosts.filter { it.postId != postId }
    }

    fun recordPostCommentUpdate(postId: String, commentCount: Long) {
        commentUpdatedPosts = commentUpdatedPosts.filter { it.postId != postId } +
            CommentUpdateInfo(postId, commentCount)
    }

    fun recordUserFollowUpdate(userId: String, follow: Boolean) {
        followUpdatedUsers = listOf(FollowUpdateInfo(userId, follow)) +
            followUpdatedUsers.filter { it.userId != userId }
    }

    fun recordPostContentUpdate(postId: String, text: String?) {
        contentUpdatedPosts = contentUpdatedPosts + (postId to ContentUpdateInfo(postId, text))
    }

    fun recordPostAction(uid: String, action: PostAction) {
        postActionInfos = postActionInfos + (action to (postActionInfos[action].orEmpty() + uid))
    }

    /**
     * Removes uid from the action's list: every occurrence when removeAll is true, otherwise only
     * the first one.
     */
    fun clearPostActionInfo(action: PostAction, uid: String, removeAll: Boolean = false) {
        val uids = postActionInfos[action] ?: return
        val remaining = if (removeAll) uids.filter { it != uid } else uids - uid
        postActionInfos = postActionInfos + (action to remaining)
    }

    /** 新发布和二创的记录；删除记录由页面自行比对，不在此清除 */
    fun clearPostRelatedActions() {
        clearActions(PostAction.CREATE_POST, PostAction.CREATE_FORK)
    }

    fun clearDraftRelatedActions() {
        clearActions(PostAction.CREATE_DRAFT, PostAction.DELETE_DRAFT)
    }

    fun clearCollectRelatedActions() {
        clearActions(PostAction.TOGGLE_COLLECT)
    }

    private fun clearActions(vararg actions: PostAction) {
        postActionInfos = postActionInfos - actions.toSet()
    }
}
