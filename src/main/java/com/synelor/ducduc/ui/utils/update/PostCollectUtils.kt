/*
 * Sets the collected flag on posts whose uid matches a CollectUpdateInfo, returning new lists and
 * copies while unmatched entries stay the same instances. Single posts, post lists and
 * recommendation items all apply one rule, and catalogue members go through the list function. A
 * separate function resets collectCount on activity invitations whose stageId is in a given id
 * set.
 */
package com.synelor.ducduc.ui.utils.update

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PostState
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.ui.CollectUpdateInfo

/**
 * 帖子收藏数据更新工具类
 * 提供统一的收藏状态更新逻辑
 */
object PostCollectUtils {

    /**
     * 更新帖子列表中的收藏数据
     */
    fun applyCollectUpdatesToPostsList(
        posts: List<PostModel>,
        updates: List<CollectUpdateInfo>
    ): List<PostModel> {
        if (updates.isEmpty()) {
            return posts
        }

        return posts.map { post ->
            val updateInfo = updates.find { it.postId == post.uid }
            if (updateInfo != null) {
                // A null state is replaced by a default PostState first. So update {p1, true} on
                // post p1 with no state yields a state whose collected is true and whose other
                // fields are defaults.
                post.copy(
                    state = (post.state ?: PostState()).copy(collected = updateInfo.isCollected)
                )
            } else {
                post
            }
        }
    }

    /**
     * 更新单个帖子的收藏数据
     */
    fun applyCollectUpdatesToPost(
        post: PostModel,
        updates: List<CollectUpdateInfo>
    ): PostModel {
        if (updates.isEmpty()) return post

        val updateInfo = updates.find { it.postId == post.uid }
        return if (updateInfo != null) {
            post.copy(
                state = (post.state ?: PostState()).copy(collected = updateInfo.isCollected)
            )
        } else {
            post
        }
    }

    /**
     * 更新推荐Item列表项中的收藏数据
     */
    fun applyCollectUpdatesToRecommendItems(
        recommendItems: List<PostsRecommendItem>,
        updates: List<CollectUpdateInfo>
    ): List<PostsRecommendItem> {
        if (updates.isEmpty()) {
            return recommendItems
        }

        // Catalogue content is checked before post content, so an item with both only has its
        // members updated; items with neither come back unchanged.
        return recommendItems.map { item ->
            when {
                // 处理图集类型 （updateCatalogueContent）
                item.updateCatalogueContent != null -> {
                    // 更新图集中所有帖子的收藏数据
                    item.copy(
                        content = item.updateCatalogueContent!!.copy(
                            members = applyCollectUpdatesToPostsList(
                                item.updateCatalogueContent!!.members,
                                updates
                            )
                        )
                    )
                }

                item.postContent != null -> {
                    // 更新帖子收藏状态类型 (PostModel)
                    item.copy(
                        content = applyCollectUpdatesToPost(item.postContent!!, updates)
                    )
                }

                else -> item
            }
        }
    }

    /**
     * 推荐页面的简化逻辑: 收藏通知从通知页面回来时的消息处理
     */
    fun applyNotificationUpdatesToActivityItems(
        items: List<PlayActivityInvitation>,
        ids: Set<String>
    ): List<PlayActivityInvitation> {

        if (ids.isEmpty()) {
            return items
        }

        // Matched invitations get collectCount 0 whatever it was before: ids {s1} with s1 at 5 and
        // s2 at 3 give s1 at 0 and s2 at 3.
        return items.map { item ->
            if (ids.contains(item.stageId)) {
                item.copy(
                    collectCount = 0
                )
            } else {
                item
            }
        }
    }

}
