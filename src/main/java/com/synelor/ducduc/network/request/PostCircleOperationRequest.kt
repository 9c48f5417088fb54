package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 圈子内帖子操作（加精、取消加精、移出、解除关联）的目标帖子。
 */
data class PostCircleOperationRequest(
    @Json(name = "uid") val uid: String
)
