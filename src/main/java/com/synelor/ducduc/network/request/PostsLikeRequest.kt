package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 点赞/取消点赞请求体。各调用方只填自己用到的字段，其余保持 null，Moshi 不输出 null 字段。
 * The first five follow the positional order SharedViewModel passes: uid, unlike, entryType,
 * entryPostId, parentPostId.
 */
data class PostsLikeRequest(
    @Json(name = "uid") val uid: String? = null,
    @Json(name = "unlike") val unlike: Boolean? = null,
    @Json(name = "entry_type") val entryType: String? = null,
    @Json(name = "entry_point_post_id") val entryPostId: String? = null,
    @Json(name = "parent_id") val parentPostId: String? = null,
    @Json(name = "post_id") val postId: String? = null,
    @Json(name = "post_uid") val postUid: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "target_type") val targetType: String? = null,
    @Json(name = "revoke") val revoke: Boolean? = null,
    @Json(name = "should_update") val shouldUpdate: Boolean? = null,
    @Json(name = "anonymous") val anonymous: Boolean? = null,
    @Json(name = "cur_like_num") val curLikeNum: Int? = null,
)
