package com.synelor.ducduc.domain

import com.squareup.moshi.Json

/**
 * 提示词：en 为发送给生成的英文，ui 为展示文字，unchangeable 的不能被用户移除；
 * 分类条目的 children 为该分类下的提示词。
 */
data class PromptItem(
    @Json(name = "en") val en: String? = null,
    @Json(name = "ui") val ui: String? = null,
    @Json(name = "unchangeable") val unchangeable: Boolean? = null,
    @Json(name = "children") val children: List<PromptItem>? = null,
)
