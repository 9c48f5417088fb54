package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 发帖时的一个内容元素：AI 元素只传 assetId，其余传 type 与内容地址 content。
 */
data class PostElementInfo(
    @Json(name = "asset_id") val assetId: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "content") val content: String? = null,
) {
    /** CommunityViewModel names the content address contentUrl; it is the same "content" field. */
    constructor(type: String?, contentUrl: String?) : this(assetId = null, type = type, content = contentUrl)
}
