/*
 * Replaces the text of posts with values from ContentUpdateInfo entries keyed by post uid, copying
 * only matched posts and returning new lists. The list, collects-list and recommend-item functions
 * all route through updatePostText. Catalogue items reuse the list function on their members, and
 * items without catalogue content are left alone. It also turns an IPostModel into a PostModel: a
 * PostModel passes through, a CommentModel's fields are used to build one, and anything else gives
 * null.
 */
package com.synelor.ducduc.ui.utils.update

import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.ui.ContentUpdateInfo
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * 帖子弹幕数据更新工具类
 */
object PostContentUtils {

    /**
     * 更新帖子的文本内容
     * @param post 要更新的帖子
     * @param content 新的内容，为空时清除文本
     * @return 更新后的帖子
     */
    fun updatePostText(
        post: PostModel,
        content: ContentUpdateInfo? = null
    ): PostModel {
        // Only text changes; with content null, or with an info whose text is null, the copy has
        // text null.
        return post.copy(
            text = content?.text,
        )
    }

    /**
     * 批量更新列表中的帖子弹幕内容
     * @param posts 帖子列表
     * @param updates 内容更新映射
     * @return 更新后的帖子列表
     */
    fun applyContentUpdatesToList(
        posts: List<PostModel>,
        updates: Map<String, ContentUpdateInfo>
    ): List<PostModel> {

        if (updates.isEmpty()) return posts

        return posts.map { post ->
            if (updates.containsKey(post.uid)) {
                // The key check and the null-safe get both require a present entry, so posts whose
                // uid is absent from the map come back as the same instance.
                updates[post.uid]?.let { updatePostText(post, it) } ?: post
            } else post
        }
    }

    /**
     * 更新收藏列表中的帖子内容
     * @param collects 收藏帖子列表
     * @param updates 内容更新映射
     * @return 更新后的收藏帖子列表
     */
    fun applyContentUpdatesToCollectsList(
        collects: List<PostModel>,
        updates: Map<String, ContentUpdateInfo>
    ): List<PostModel> {

        if (updates.isEmpty()) return collects

        return collects.map { post ->
            val updateInfo: ContentUpdateInfo? = updates[post.uid]
            if (updateInfo != null) {
                updatePostText(post, updateInfo)
            } else post
        }
    }

    /**
     * 更新推荐项目中的帖子弹幕内容（专门用于推荐项结构）
     */
    fun applyContentUpdatesToRecommendItem(
        recommendItems: List<PostsRecommendItem>,
        updates: Map<String, ContentUpdateInfo>
    ): List<PostsRecommendItem> {
        if (updates.isEmpty()) return recommendItems

        // Only catalogue items are touched here; items carrying a single post are returned
        // unchanged, unlike in the collect update.
        return recommendItems.map { item ->
            when {
                // 图集项：更新图集中的帖子弹幕数据
                item.updateCatalogueContent != null -> {
                    item.copy(
                        content = item.updateCatalogueContent!!.copy(
                            members = applyContentUpdatesToList(
                                item.updateCatalogueContent!!.members,
                                updates
                            )
                        )
                    )
                }

                else -> {
                    // 其他类型的项目保持原样
                    item
                }
            }
        }
    }

    /**
     * 安全地将 IPostModel 转换为 PostModel
     */
    fun convertPostModel(post: IPostModel?): PostModel? {
        return when (post) {
            is PostModel -> post
            is CommentModel -> PostModel(
                uid = post.uid,
                userInfo = post.userInfo,
                content = post.content,
                text = post.text,
                title = post.text,
                elements = post.elements,
                createTime = post.createTime,
                entryPostId = post.entryPostId
            )
            else -> null
        }
    }

}
