package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 创建草稿请求（PostsApi.creatDraft）：进入画板时按作品类型建一个空草稿，返回草稿 uid。
 */
data class PostsCreateDraftRequest(
    @Json(name = "kind") val kind: String,
)
