/*
 * Holds a post-like message built only from the common BasicMessageModel fields.
 */
package com.synelor.ducduc.network.model

/**
 * 互动消息（type = like_post），只有公共字段。
 */
class LikePostMessageModel(
    override val id: String,
    override val catalogue: String,
    override val type: String,
    override val sender: UserModel?,
    override val timestamp: Long,
    override val read: Boolean,
    override val cursor: Long,
) : BasicMessageModel() {
    /**
     * Always returns null, so this message carries no post.
     */
    override val getUpdate: () -> PostModel? = { null }
}
