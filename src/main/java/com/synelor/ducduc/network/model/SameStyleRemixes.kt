package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 同款二创：number 为作品总数，remixes 为展示的部分（元素与所属帖子）。
 */
data class SameStyleRemixes(
    @Json(name = "number") val number: Int = 0,
    @Json(name = "remixes") val remixes: List<ElementAndPost>? = null,
)
