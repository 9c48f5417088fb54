package com.synelor.ducduc.network.model

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * The "type" value picks the subtype, and each label must be unique. An unrecognized label returns
 * this single shared UnknownMessageModel instead of failing.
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
