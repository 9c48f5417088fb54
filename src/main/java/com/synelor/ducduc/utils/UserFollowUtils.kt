/*
 * Applies follow and unfollow changes to the user data held inside posts, user lists, collect
 * lists and recommend items, and returns new lists in which each matching entry is replaced by a
 * copy() with an updated follow flag and fans count. Batch methods match a list of
 * FollowUpdateInfo by userId, and the first match wins; single methods take one userId and status
 * pair. The fans count moves by one only when the follow flag actually flips, and a null count is
 * treated as 0. The recommend-item methods pick a content field and reuse the post helpers.
 */
package com.synelor.ducduc.utils

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.ui.FollowUpdateInfo

/**
 * 用户关注状态工具类 - 统一处理各种接口数据的关注状态更新
 */
object UserFollowUtils {

    /**
     * 更新帖子列表中所有用户的关注状态
     */
    fun applyFollowUpdatesToPostsList(
        posts: List<PostModel>,
        followUpdates: List<FollowUpdateInfo>
    ): List<PostModel> {
        // An empty update list returns the same list instance and skips all mapping.
        if (followUpdates.isEmpty()) return posts
        
        return posts.map { post ->
            applyFollowUpdatesToPost(post, followUpdates)
        }
    }

    /**
     * 更新单个帖子的关注状态
     */
    fun applyFollowUpdatesToPost(
        post: PostModel,
        followUpdates: List<FollowUpdateInfo>
    ): PostModel {
        if (followUpdates.isEmpty()) return post

        // find uses the first update whose userId matches, so later duplicates for that user are
        // ignored; if nothing matches, the elvis operator yields post.userInfo itself.
        val updatedUserInfo = followUpdates
            .find { it.userId == post.userInfo.userId }
            ?.let { followUpdate ->
                post.userInfo.copy(
                    follow = followUpdate.isFollowed,
                    fansNumber = if (followUpdate.isFollowed == post.userInfo.follow) {
                        // Example: follow=false and fansNumber=10 with isFollowed=true gives
                        // follow=true and fansNumber=11, while follow already true keeps 10. A
                        // null count being unfollowed becomes -1.
                        post.userInfo.fansNumber
                    } else {
                        (post.userInfo.fansNumber ?: 0) + (if (followUpdate.isFollowed) 1 else -1)
                    }
                )
            } ?: post.userInfo

        // Compares by reference: an unmatched post returns the original object, but a matched one
        // is always copied, even when its values end up the same.
        return if (updatedUserInfo !== post.userInfo) {
            post.copy(userInfo = updatedUserInfo)
        } else {
            post
        }
    }

    /**
     * 更新用户列表的关注状态
     */
    fun applyFollowUpdatesToUsers(
        users: List<UserModel>,
        followUpdates: List<FollowUpdateInfo>
    ): List<UserModel> {
        if (followUpdates.isEmpty()) return users

        // Uses the same first-match and flip-only counting rules as applyFollowUpdatesToPost,
        // applied to UserModel directly; unmatched users are returned as they are.
        return users.map { user ->
            followUpdates
                .find { it.userId == user.userId }
                ?.let { followUpdate ->
                    user.copy(
                        follow = followUpdate.isFollowed,
                        fansNumber = if (followUpdate.isFollowed == user.follow) {
                            user.fansNumber  // 状态没变，粉丝数保持不变
                        } else {
                            (user.fansNumber ?: 0) + (if (followUpdate.isFollowed) 1 else -1)
                        }
                    )
                } ?: user
        }
    }

    /**
     * 更新收藏页面列表中PostModel的关注状态
     */
    fun applyFollowUpdatesToCollectsList(
        collects: List<PostModel>,
        followUpdates: List<FollowUpdateInfo>
    ): List<PostModel> {
        if (followUpdates.isEmpty()) return collects
        
        // Repeats the per-post matching logic inline; a collect without a matching update is
        // returned unchanged.
        return collects.map { collect ->
            followUpdates
                .find { it.userId == collect.userInfo.userId }
                ?.let { followUpdate ->
                    collect.copy(userInfo = collect.userInfo.copy(
                        follow = followUpdate.isFollowed,
                        fansNumber = if (followUpdate.isFollowed == collect.userInfo.follow) {
                            collect.userInfo.fansNumber
                        } else {
                            (collect.userInfo.fansNumber ?: 0) + (if (followUpdate.isFollowed) 1 else -1)
                        }
                    ))
                } ?: collect
        }
    }

    /**
     * 在已有的PostModel列表中更新指定用户的关注状态
     */
    fun updatePostsListFollowStatus(
        posts: List<PostModel>,
        userId: String,
        status: Boolean
    ): List<PostModel> {
        // There is no early return, so every post is mapped; a post changes only when its author
        // matches and the flag differs, so applying the same status twice never counts twice.
        return posts.map { post ->
            if (post.userInfo.userId == userId &&
                post.userInfo.follow != status
            ) {
                // Example: fansNumber=5, follow=true and status=false gives follow=false and
                // fansNumber=4.
                post.copy(
                    userInfo = post.userInfo.copy(
                        follow = status,
                        fansNumber = (post.userInfo.fansNumber ?: 0) +
                                (if (status) 1 else -1)
                    )
                )
            } else {
                post
            }
        }
    }

    /**
     * 在单个PostModel中更新指定用户的关注状态
     */
    fun updatePostFollowStatus(
        post: PostModel,
        userId: String,
        status: Boolean
    ): PostModel {
        // Uses the same guard as updatePostsListFollowStatus: a different user or an unchanged
        // flag returns the post untouched.
        return if (post.userInfo.userId == userId &&
            post.userInfo.follow != status
        ) {
            post.copy(
                userInfo = post.userInfo.copy(
                    follow = status,
                    fansNumber = (post.userInfo.fansNumber ?: 0) +
                            (if (status) 1 else -1)
                )
            )
        } else {
            post
        }
    }

    /**
     * 更新发布列表中指定用户的关注状态
     */
    fun updatePostsRecommendList(
        recommendItems: List<PostsRecommendItem>,
        userId: String,
        status: Boolean
    ): List<PostsRecommendItem> {
        // updateCatalogueContent is checked before postContent, so an item exposing both has only
        // its catalogue members updated. Items with neither pass through unchanged.
        return recommendItems.map { item ->
            when {
                item.updateCatalogueContent != null -> {
                    // The result is written to content; the !! reads assume the property returns
                    // the same non-null value it gave in the when check.
                    item.copy(
                        content = item.updateCatalogueContent!!.copy(
                            members = updatePostsListFollowStatus(
                                item.updateCatalogueContent!!.members,
                                userId, status
                            )
                        )
                    )
                }

                item.postContent != null -> {
                    item.copy(
                        content = updatePostFollowStatus(
                            item.postContent!!,
                            userId, status
                        )
                    )
                }

                else -> item
            }
        }
    }

    /**
     * 将关注状态更新应用到发布列表
     */
    fun applyFollowUpdatesToRecommendItems(
        recommendItems: List<PostsRecommendItem>,
        followUpdates: List<FollowUpdateInfo>
    ): List<PostsRecommendItem> {
        if (followUpdates.isEmpty()) return recommendItems
        
        // Uses the same branch order as updatePostsRecommendList, but matches each post against
        // the whole batch of follow updates.
        return recommendItems.map { item ->
            when {
                item.updateCatalogueContent != null -> {
                    item.copy(
                        content = item.updateCatalogueContent!!.copy(
                            members = applyFollowUpdatesToPostsList(
                                item.updateCatalogueContent!!.members,
                                followUpdates
                            )
                        )
                    )
                }

                item.postContent != null -> {
                    item.copy(
                        content = applyFollowUpdatesToPost(
                            item.postContent!!,
                            followUpdates
                        )
                    )
                }
                else -> item
            }
        }
    }
}
