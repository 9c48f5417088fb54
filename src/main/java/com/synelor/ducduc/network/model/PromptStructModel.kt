/*
 * Holds an optional list of prompt items, serialized to JSON through Moshi.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonClass
import com.synelor.ducduc.domain.PromptItem

@JsonClass(generateAdapter = true)
data class PromptStructModel(
    val prompts: List<PromptItem>?
)
