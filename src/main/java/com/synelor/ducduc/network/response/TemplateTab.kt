/*
 * Holds one template tab decoded from JSON, where the snake_case keys map to the properties, and
 * tells whether it is a collect tab.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateTab(
    @param:Json(name = "default_tab")
    val defaultTab: Boolean,
    val code: String,
    @param:Json(name = "pull_type")
    val pullType: String,
    val label: String,
) {
    companion object {
        const val collectPullType = "collect"
    }

    /**
     * The match is exact and case-sensitive, so "Collect" gives false.
     */
    fun isCollectTab() = pullType == collectPullType
}
