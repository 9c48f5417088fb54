/*
 * Carries publish guide bubble settings from app config; the getters turn absent values into
 * defaults.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppConfigResponse(
    @Json(name = "publish_guide_bubble_image_light") val publishGuideBubbleImageLight: String?,
    @Json(name = "publish_guide_bubble_image_dark") val publishGuideBubbleImageDark: String?,
    @Json(name = "publish_guide_bubble_lifespan") val publishGuideBubbleLifeSpan: Int?,
    @Json(name = "publish_guide_bubble_delay") val publishGuideBubbleDelay: Int?
) {

    fun getPostBubbleMaxShowTimeSecond() = publishGuideBubbleLifeSpan ?: 100

    /**
     * Delay arrives in seconds; null gives 5 * 1000L = 5000 ms, and 3 gives 3000.
     */
    fun getPostBubbleDelayTimeMillis() = (publishGuideBubbleDelay ?: 5) * 1000L

}
