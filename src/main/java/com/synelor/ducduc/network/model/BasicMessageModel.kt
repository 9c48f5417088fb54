/*
 * Sets up Moshi decoding for interaction messages, in which the string under the "type" key
 * decides which BasicMessageModel subclass a JSON object becomes.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * A label that is not listed here, such as "like", decodes to this one shared UnknownMessageModel
 * instance instead of failing.
 */
val MessageFactory: PolymorphicJsonAdapterFactory<BasicMessageModel> = PolymorphicJsonAdapterFactory.of(BasicMessageModel::class.java, "type")
    .withSubtype(CollectUpdateMessageModel::class.java, "collect")
    .withSubtype(FollowMessageModel::class.java, "follow")
    .withSubtype(CollectPostMessageModel::class.java, "collect_post")
    .withSubtype(LikePostMessageModel::class.java, "like_post")
    .withSubtype(CommentPostMessageModel::class.java, "comment_post")
    .withSubtype(InviteMessageModel::class.java, "invite")
    .withSubtype(TopicMessageModel::class.java, "audit")
    .withSubtype(SystemMessageModel::class.java, "system")
    .withDefaultValue(UnknownMessageModel())

/**
 * 互动消息的公共字段，type 决定子类（见 MessageFactory）。getUpdate 取出消息关联的帖子。
 */
abstract class BasicMessageModel {
    abstract val id: String
    abstract val catalogue: String
    abstract val type: String
    abstract val sender: UserModel?
    abstract val timestamp: Long
    abstract val read: Boolean
    abstract val cursor: Long
    // A function-typed property: the post is obtained by calling it, not read as a stored value.
    abstract val getUpdate: () -> PostModel?
}
