/*
 * Wraps an optional list of banners as one kind of PostsRecommendContent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannersContent(
    @Json(name = "banners") val banners: List<BannerModel>? = null
) : PostsRecommendContent
