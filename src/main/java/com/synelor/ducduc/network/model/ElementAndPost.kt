package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.synelor.ducduc.network.response.PostElement

/**
 * 一个内容元素及其所属帖子。
 */
data class ElementAndPost(
    @Json(name = "element") val element: PostElement? = null,
    @Json(name = "post") val post: PostModel? = null,
)
