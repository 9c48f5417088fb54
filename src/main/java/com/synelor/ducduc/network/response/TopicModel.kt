/*
 * Holds one topic as decoded from JSON by a Moshi-generated adapter, mapping snake_case keys to
 * properties and implementing PostsRecommendContent. Keys absent from the payload keep the
 * constructor defaults.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.UserModel

/**
 * Absent keys give an empty uid, zero counters, false flags, edit time 0 and null objects and
 * lists. The transient highlights are left out of JSON mapping.
 */
@JsonClass(generateAdapter = true)
data class TopicModel(
    @Json(name = "uid") val uid: String = "",
    @Json(name = "type") val type: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "collected") val collected: Boolean = false,
    @Json(name = "upgradable") val upgradable: Boolean = false,
    @Json(name = "num_views") val numViews: Int = 0,
    @Json(name = "cover") val cover: String? = null,
    @Json(name = "hash_tags") val hashTags: List<HashTag>? = null,
    @Json(name = "author_id") val authorId: String? = null,
    @Json(name = "author") val author: UserModel? = null,
    @Json(name = "elements") val elements: List<PostElement>? = null,
    @Json(name = "share_number") val shareNumber: Int = 0,
    @Json(name = "post_number") val postNumber: Int = 0,
    @Json(name = "collect_number") val collectNumber: Int = 0,
    @Json(name = "evaluation") val evaluation: TopicEvaluation? = null,
    @Json(name = "edit_time") val editTime: Long = 0L,
    @Transient val highlights: List<HighLightItem>? = null
) : PostsRecommendContent {



    /**
     * This is an exact, case-sensitive string equality check between the raw type and the value of
     * HashTagType.TOPIC.
     */
    fun isTypeTopic(): Boolean {
        return type == HashTagType.TOPIC.value
    }
}
