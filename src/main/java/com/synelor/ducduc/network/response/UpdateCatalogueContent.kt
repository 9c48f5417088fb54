package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.utils.getUUID

/**
 * 推荐流里的图集条目（type = update_catalogue）：members 为图集中的帖子。
 */
data class UpdateCatalogueContent(
    @Json(name = "members") val members: List<PostModel> = emptyList(),
    // 本地生成，用作图集分区的 key（与 PostModel.fakeId 同法）
    val fakeId: String = getUUID()
) : PostsRecommendContent
