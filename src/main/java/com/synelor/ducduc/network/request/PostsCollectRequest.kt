package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 收藏/取消收藏帖子；interfaceVersion 取自 GlobalHolder.interfaceVersion，以 version 发送。
 */
data class PostsCollectRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "version") val interfaceVersion: Int,
    @Json(name = "cancel") val cancel: Boolean = false,
)
