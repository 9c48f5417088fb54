/*
 * Rewrites comment counts on posts, returning new lists in which matched posts are copied with the
 * new count and the rest are kept as they are. Every path ends in updatePostWithComment, which
 * sets both commentCount and commentNumber from one value so the two fields stay in step. Matching
 * is by post uid, either against a single id or against the postId inside each CommentUpdateInfo
 * of a map.
 */
package com.synelor.ducduc.ui.utils.update

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.ui.CommentUpdateInfo

/**
 * 帖子评论更新工具类
 */
object PostCommentUtils {

    /**
     * 更新帖子的评论数量
     * @param post 要更新的帖子
     * @param commentCount 新的评论数量
     * @return 更新后的帖子
     */
    fun updatePostWithComment(post: PostModel, commentCount: Long?): PostModel {
        // A null count clears commentCount and sets commentNumber to 0, while 12L sets them to 12
        // and 12.
        return post.copy(
            commentCount = commentCount,
            commentNumber = commentCount?.toInt() ?: 0
        )
    }

    /**
     * 批量更新帖子列表中的评论数据
     * @param posts 帖子列表
     * @param postId 要更新的帖子ID
     * @param commentCount 新的评论数量
     * @return 更新后的帖子列表
     */
    fun updatePostsList(posts: List<PostModel>, postId: String, commentCount: Long?): List<PostModel> {
        return posts.map { post ->
            if (post.uid == postId) {
                updatePostWithComment(post, commentCount)
            } else {
                post
            }
        }
    }

    /**
     * 更新推荐项目中的评论数据
     * @param posts 推荐项目列表
     * @param commentUpdates 评论更新映射
     * @return 更新后的推荐项目列表
     */
    fun applyCommentUpdatesToRecommendItem(
        posts: List<PostsRecommendItem>,
        commentUpdates: Map<String, CommentUpdateInfo>
    ): List<PostsRecommendItem> {
        return posts.map { item ->
            val postContent = item.postContent
            if (postContent != null) {
                // 找到匹配的评论更新信息
                val matchingUpdate = commentUpdates.values.find { it.postId == postContent.uid }
                if (matchingUpdate != null) {
                    // 更新单个帖子的评论数据
                    item.copy(
                        content = updatePostWithComment(postContent, matchingUpdate.commentCount)
                    )
                } else {
                    // 没有找到匹配的更新信息，保持原样
                    item
                }
            } else {
                // 其他类型的项目保持原样
                item
            }
        }
    }

    /**
     * 更新个人中心界面中的评论数据
     * @param posts 帖子列表
     * @param commentUpdates 评论更新映射
     * @return 更新后的帖子列表
     */
    fun applyCommentUpdatesToProfileItem(
        posts: List<PostModel>,
        commentUpdates: Map<String, CommentUpdateInfo>
    ): List<PostModel> {
        return posts.map { post ->
            // 找到匹配的评论更新信息
            val matchingUpdate = commentUpdates.values.find { it.postId == post.uid }
            // Matching uses the same value-side postId scan as the recommend-item function,
            // applied here to plain posts with no item wrapper to unwrap.
            if (matchingUpdate != null) {
                // 更新帖子的评论数据
                updatePostWithComment(post, matchingUpdate.commentCount)
            } else {
                // 没有找到匹配的更新信息，保持原样
                post
            }
        }
    }

}
