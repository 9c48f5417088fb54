/*
 * Declares the data contract a post object must satisfy: identity, timestamps, author, optional
 * body and tags, remix data and engagement counts. All members are read-only except entryPostId,
 * so implementers decide how each value is stored or computed.
 */
package com.synelor.ducduc.ui.screens.post

import com.synelor.ducduc.network.model.GodRemix
import com.synelor.ducduc.network.model.PostContent
import com.synelor.ducduc.network.model.PostState
import com.synelor.ducduc.network.model.SameStyleRemixes
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.PostElement

/**
 * Top-level interface defining the data contract for post objects.
 */
interface IPostModel {
    val state: PostState?
    val text: String?
    val uid: String
    val fakeId: String
    /**
     * The only mutable member, so implementations must allow reassignment after construction.
     */
    var entryPostId: String?
    val updateTime: Long
    /**
     * Nullable list, so callers must handle both null and an empty element list.
     */
    val elements: List<PostElement>?
    val createTime: Long
    val publishTime: Long
    val userInfo: UserModel
    val content: PostContent?
    val hashTags: List<HashTag>?
    val god: Boolean?
    val godRemix: GodRemix?
    val sameStyleRemixes: SameStyleRemixes?
    val likeNumber: Int
    /**
     * Counts are non-null Ints, unlike most content fields.
     */
    val shareNumber: Int
    val commentNumber: Int
}
