/*
 * Holds one comment as parsed by Moshi, in the same IPostModel shape used for posts, so post
 * screens can render it. Replies nest through children, which the same generated adapter parses
 * recursively, with childrenNumber and replyNumber as separate counts. The var fields parentId and
 * entryPostId can be set after parsing to tie a comment to its parent and entry post.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.getUUID

/**
 * Keys absent from the JSON take the defaults below; fakeId's default comes from getUUID() and is
 * evaluated per new instance. uid has no default and is non-null, so a payload without it fails to
 * parse, while a missing user gets the placeholder UserModel.
 */
@JsonClass(generateAdapter = true)
data class CommentModel(
    @Json(name = "reply_number") val replyNumber: Int = 0,
    @Json(name = "display_refer_user") val displayReferUser: Boolean = false,
    @Json(name = "refer_user") val referUser: UserModel? = null,
    @Json(name = "mine") val isMine: Boolean = false,
    @Json(name = "like") val isLiked: Boolean = false,
    @Json(name = "isRoot") val isRoot: Boolean? = null,
    var parentId: String? = null,
    @Json(name = "children") val children: List<CommentModel>? = null,
    @Json(name = "children_number") val childrenNumber: Int = 0,

//    UI
    override val fakeId: String = getUUID(),

    @Json(name = "uid") override val uid: String,
    @Json(name = "user") override val userInfo: UserModel = UserModel("0", "0", "0", "0", "0", "0", false, false, 0, 0, 0),
    @Json(name = "content") override val content: PostContent = PostContent(),
    @Json(name = "like_number") override val likeNumber: Int = 0,
    @Json(name = "share_number") override val shareNumber: Int = 0,
    @Json(name = "comment_number") override val commentNumber: Int = 0,
    @Json(name = "text") override val text: String? = null,
    @Json(name = "elements") override val elements: List<PostElement>? = null,
    @Json(name = "create_time") override val createTime: Long = 0,
    @Json(name = "publish_time") override val publishTime: Long = 0,
    @Json(name = "update_time") override val updateTime: Long = 0,
    override val state: PostState?,
    @Json(name = "god") override val god: Boolean? = null,
    @Json(name = "god_remix") override val godRemix: GodRemix? = null,
    @Json(name = "same_style_remixes") override val sameStyleRemixes: SameStyleRemixes? = null,
    override var entryPostId: String? = null,
    @Json(name = "hash_tags") override val hashTags: List<HashTag>? = null


): IPostModel
