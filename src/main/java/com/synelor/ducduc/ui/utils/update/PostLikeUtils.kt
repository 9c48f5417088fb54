/*
 * Rebuilds post, comment, message and recommendation models with new like counts, liked flags or
 * generation results, and returns copies instead of changing the inputs. Single-item updaters such
 * as updatePostWithLike set the "Like" entry of likeDetail, likeNumber and state.liked together.
 * The list helpers map over a list, match items by uid and hand each match to those updaters. The
 * apply*Updates functions take a map from post uid to a map from like type to LikeUpdateInfo. They
 * replay every entry onto the matching posts, including catalogue members and topic wrappers. The
 * object holds no state, so its functions can be called in any order.
 */
package com.synelor.ducduc.ui.utils.update

import com.synelor.ducduc.network.model.BasicMessageModel
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.CommentPostMessageModel
import com.synelor.ducduc.network.model.ElementAndPost
import com.synelor.ducduc.network.model.LikeDetailItem
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.network.response.Shape
import com.synelor.ducduc.network.response.TopicPostElement
import com.synelor.ducduc.ui.LikeUpdateInfo
import com.synelor.ducduc.ui.screens.post.IPostModel

object PostLikeUtils {
    // 更新 PostModel 或 CommentModel 的 likeNum
    fun updatePostOrCommentWithLike(post: IPostModel, likeNum: Long?, isLike: Boolean = true): IPostModel {
        // Only PostModel and CommentModel are updated; any other IPostModel comes back as the same
        // instance.
        return when (post) {
            is PostModel -> updatePostWithLike(post, likeNum, isLike)
            is CommentModel -> updateCommentWithLike(post, likeNum, isLike)
            else -> post
        }
    }

    private fun updateCommentWithLike(post: CommentModel, likeNum: Long?, isLike: Boolean = true): CommentModel {
        // Unlike the PostModel path, this leaves likeDetail alone; a null likeNum becomes 0, and a
        // null state stays null rather than being created.
        return post.copy(
            likeNumber = likeNum?.toInt() ?: 0,
            state = post.state?.copy(
                liked = isLike
            )
        )
    }

    fun updateElementAndPostWithLike(elementAndPost: ElementAndPost, likeNum: Long?, isLike: Boolean = true): ElementAndPost {
        // When post is null, updatedPost is null and the wrapper is copied with post still null.
        val updatedPost = elementAndPost.post?.let { post ->
            val updatedLikeDetail = post.likeDetail?.toMutableMap() ?: mutableMapOf()
            updatedLikeDetail["Like"] = LikeDetailItem(likeNum ?: 0, isLike)
            post.copy(
                likeDetail = updatedLikeDetail,
                likeNumber = likeNum?.toInt() ?: 0,
                state = post.state?.copy(
                    liked = isLike
                )
            )
        }
        return elementAndPost.copy(
            post = updatedPost
        )
    }

    /**
     * For example, likeNum 12 with isLike true gives likeDetail["Like"] = LikeDetailItem(12,
     * true), likeNumber 12 and state.liked true; a null likeNum puts 0 in both places, and
     * likeNumber takes the Long narrowed with toInt.
     */
    fun updatePostWithLike(post: PostModel, likeNum: Long?, isLike: Boolean = true): PostModel {
        val updatedLikeDetail = post.likeDetail?.toMutableMap() ?: mutableMapOf()
        updatedLikeDetail["Like"] = LikeDetailItem(likeNum ?: 0, isLike)
        return post.copy(
            likeDetail = updatedLikeDetail,
            likeNumber = likeNum?.toInt() ?: 0,
            state = post.state?.copy(
                liked = isLike
            )
        )
    }

    fun updateCollectWithLike(collect: PostModel, likeNum: Long?, type: String?): PostModel {
        // isLike is not passed, so the default applies and the collect is marked liked.
        return updatePostWithLike(collect, likeNum)
    }

    fun updatePostsList(posts: List<PostModel>, postId: String, likeNum: Long?, type: String?, isLike: Boolean): List<PostModel> {
        // Every post whose uid equals postId is updated, so duplicate uids all change; the other
        // posts are kept as the same instances.
        return posts.map { post ->
            if (post.uid == postId) updatePostWithLike(post, likeNum, isLike) else post
        }
    }

    fun updateMessageCommentsList(messageList: List<BasicMessageModel>, postId: String, likeNum: Long?, isLike: Boolean): List<BasicMessageModel> {
        // b records whether any message matched, so that with no match the caller gets the
        // original list instance back rather than an equal copy.
        var b = false
        val updatedMessageList = messageList.map { message ->
            if (message is CommentPostMessageModel) {
                if (message.content?.comment?.uid == postId) {
                    b = true
                    // 给评论点赞，将当前状态显示改成点赞后的状态
                    val content = message.content ?: return@map message
                    // A uid match means content and comment are non-null, because postId is
                    // non-null; these fallbacks would return the message unchanged.
                    val comment = content.comment ?: return@map message
                    val newComment = updatePostWithLike(comment, likeNum, isLike)
                    // The message is rebuilt through its constructor: each listed field is copied
                    // and the updated comment is swapped into content.
                    return@map CommentPostMessageModel(
                        id = message.id,
                        catalogue = message.catalogue,
                        type = message.type,
                        sender = message.sender,
                        timestamp = message.timestamp,
                        read = message.read,
                        cursor = message.cursor,
                        content = content.copy(
                            comment = newComment
                        ),
                        getUpdate = message.getUpdate
                    )
                }
            }
            message
        }
        return if (b) updatedMessageList else messageList
    }

    fun updateMessageCommentsData(messageList: List<BasicMessageModel>, postId: String, commentCount: Long): List<BasicMessageModel> {
        // Matching and list identity work as in updateMessageCommentsList, but only commentCount
        // changes and like data is left as it is.
        var b = false
        val updatedMessageList = messageList.map { message ->
            if (message is CommentPostMessageModel) {
                if (message.content?.comment?.uid == postId) {
                    b = true
                    // 更新评论的评论数
                    val content = message.content ?: return@map message
                    val comment = content.comment ?: return@map message
                    val newComment = comment.copy(
                        commentCount = commentCount
                    )
                    return@map CommentPostMessageModel(
                        id = message.id,
                        catalogue = message.catalogue,
                        type = message.type,
                        sender = message.sender,
                        timestamp = message.timestamp,
                        read = message.read,
                        cursor = message.cursor,
                        content = content.copy(
                            comment = newComment
                        ),
                        getUpdate = message.getUpdate
                    )
                }
            }
            message
        }
        return if (b) updatedMessageList else messageList
    }

    /**
     * Gives the same result as updatePostWithLike for a PostModel; the private CommentModel
     * variant above skips likeDetail.
     */
    fun updateCommentWithLike(post: PostModel, likeNum: Long?, isLike: Boolean = true): PostModel {
        val updatedLikeDetail = post.likeDetail?.toMutableMap() ?: mutableMapOf()
        updatedLikeDetail["Like"] = LikeDetailItem(likeNum ?: 0, isLike)
        return post.copy(
            likeDetail = updatedLikeDetail,
            likeNumber = likeNum?.toInt() ?: 0,
            state = post.state?.copy(
                liked = isLike
            )
        )
    }

    fun updatePostElementList(posts: List<PostElement>, uid: String, state: String, postElement: PostElement?): List<PostElement> {
        // Each element whose uid equals uid takes the fields of postElement, with generatedState
        // set to state.
        return posts.map { post ->
            if (post.uid == uid) updatePostElement(post, postElement, state) else post
        }
    }


    fun updatePostElement(post: PostElement, newPost: PostElement?, state: String): PostElement {
        // When newPost is null the element is reset: isAI false, type "empty", empty URLs, default
        // Shape values, and null materials, uid and assetId, so a later lookup by the old uid no
        // longer finds it.
        return post.copy(
            isAI = newPost?.isAI ?: false,
            type = newPost?.type ?: "empty",
            imageUrl = newPost?.imageUrl ?: "",
            contentUrl = newPost?.contentUrl ?: "",
            imageShape = newPost?.imageShape ?: Shape(),
            contentShape = newPost?.contentShape ?: Shape(),
            materials = newPost?.materials,
            uid = newPost?.uid,
            assetId = newPost?.assetId,
            generatedState = state
        )
    }

    fun updateElementAndPostList(elementAndPosts: List<ElementAndPost>, postId: String, likeNum: Long?, type: String?): List<ElementAndPost> {
        return elementAndPosts.map { post ->
            if (post.post != null && post.post?.uid == postId) updateElementAndPostWithLike(post, likeNum) else post
        }
    }

    fun updatePostsList(posts: List<PostModel>, postId: String, likeNum: Long?, type: String?): List<PostModel> {
        // This four-argument overload marks every match liked through the default isLike.
        return posts.map { post ->
            if (post.uid == postId) updatePostWithLike(post, likeNum) else post
        }
    }

    fun updatePostsRecommendList(recommendItems: List<PostsRecommendItem>, postId: String, likeNum: Long?, type: String?, isLike: Boolean = true): List<PostsRecommendItem> {
        return recommendItems.map { post ->
            if (post.updateCatalogueContent != null) {
                // A catalogue item is checked first. Its members get the passed isLike from the
                // five-argument overload.
                val updatedPosts = updatePostsList(post.updateCatalogueContent!!.members, postId, likeNum, type, isLike)
                // A catalogue item is rebuilt even when none of its members matched, because the
                // copy is made without checking.
                post.copy(
                    content = post.updateCatalogueContent!!.copy(
                        members = updatedPosts
                    )
                )
            } else if (post.postContent?.uid == postId) {
                // postContent is non-null here because its uid equalled the non-null postId.
                post.copy(
                    content = updatePostWithLike(post.postContent!!, likeNum, isLike)
                )
            } else {
                post
            }
        }
    }

    fun updateCollectsList(collects: List<PostModel>, postId: String, likeNum: Long?, type: String?): List<PostModel> {
        // Matches go through updateCollectWithLike, so they end up liked whatever their earlier
        // state was.
        return collects.map { collect ->
            if (collect.uid == postId) updateCollectWithLike(collect, likeNum, type) else collect
        }
    }

    fun getLikeNumByType(it: Map<String, Long>, type: String?): Long {
        // For example, with {"Like": 5}, type "Like" returns 5, while a missing or null type
        // returns 0.
        return it.getOrDefault(type, 0L) ?: 0L
    }

    private fun applyLikeUpdatesToPost(post: PostModel, updates: Map<String, Map<String, LikeUpdateInfo>>): PostModel {
        // updates maps a post uid to a map from like type to LikeUpdateInfo; a post with no entry
        // is returned as the same instance.
        val postUpdates: Map<String, LikeUpdateInfo> = updates[post.uid] ?: return post

        var result = post
        // Each type writes its own likeDetail entry, but likeNumber and state.liked are
        // overwritten on every pass, so the last entry in the map's iteration order decides them:
        // {"Like": (7, true), "X": (2, false)} leaves likeNumber 2 and liked false.
        postUpdates.forEach { (type, info) ->
            val updatedLikeDetail = result.likeDetail?.toMutableMap() ?: mutableMapOf()
            updatedLikeDetail[type] = LikeDetailItem(info.likeCount, info.isLiked)
            result = result.copy(
                likeDetail = updatedLikeDetail,
                likeNumber = info.likeCount.toInt(),
                state = post.state?.copy(liked = info.isLiked),
            )
        }
        return result
    }

    fun applyLikeUpdatesToList(posts: List<PostModel>, updates: Map<String, Map<String, LikeUpdateInfo>>): List<PostModel> {
        return posts.map { post ->
            applyLikeUpdatesToPost(post, updates)
        }
    }



    fun applyLikeUpdatesToCollectsList(collects: List<PostModel>, updates: Map<String, Map<String, LikeUpdateInfo>>): List<PostModel> {
        // When the update gives an equal value, the original instance is kept, so unchanged
        // entries keep their identity.
        return collects.map { collect ->
            applyLikeUpdatesToPost(collect, updates).let { updatedCollect ->
                if (collect != updatedCollect) updatedCollect else collect
            }
        }
    }

    fun applyLikeUpdatesToRecommendItem(items: List<PostsRecommendItem>, updates: Map<String, Map<String, LikeUpdateInfo>>): List<PostsRecommendItem> {
        return items.map { item ->
            when {
                // For a catalogue item, updates are applied to every member; the item itself is
                // not looked up by uid.
                item.updateCatalogueContent != null -> {
                    val updatedMembers = item.updateCatalogueContent!!.members.let { members ->
                        applyLikeUpdatesToList(members, updates)
                    }
                    item.copy(
                        content = item.updateCatalogueContent!!.copy(
                            members = updatedMembers
                        )
                    )
                }
                else -> {
                    // Items with neither catalogue content nor postContent pass through untouched.
                    if(item.postContent != null){
                        item.copy(
                            content = applyLikeUpdatesToPost(item.postContent!!, updates)
                        )
                    }else{
                        item
                    }
                }
            }
        }
    }

    // 对 List<TopicPostElement> 应用点赞更新
    fun applyTopicLikeUpdatesToList(posts: List<TopicPostElement>, updates: Map<String, Map<String, LikeUpdateInfo>>): List<TopicPostElement> {
        return posts.map { post ->
            applyTopicLikeUpdatesToPost(post, updates)
        }
    }

    // 对 TopicPostElement 中的 PostModel 应用点赞更新
    private fun applyTopicLikeUpdatesToPost(post: TopicPostElement, updates: Map<String, Map<String, LikeUpdateInfo>>): TopicPostElement {
        var updatedContent : PostModel = post.content
        // The lookup uses the uid of the wrapped content; with no entry the wrapper is returned
        // unchanged.
        val postUpdates = updates[post.content.uid] ?: return post

        var result = post
        // updatedContent carries forward across types, so every likeDetail entry survives, while
        // likeNumber and liked end with the last type iterated, as in applyLikeUpdatesToPost.
        postUpdates.forEach { (type, info) ->
            val updatedLikeDetail = updatedContent.likeDetail?.toMutableMap() ?: mutableMapOf()
            updatedLikeDetail[type] = LikeDetailItem(info.likeCount, info.isLiked)
            updatedContent = updatedContent.copy(
                likeDetail = updatedLikeDetail,
                likeNumber = info.likeCount.toInt(),
                state = post.content.state?.copy(liked = info.isLiked),
            )
            result = result.copy(
                content = updatedContent
            )
        }
        return result
    }
}
