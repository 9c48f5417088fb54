/*
 * Holds a user's star profile parsed from JSON, with every field nullable and defaulting to null.
 * It also has a helper that builds a fixed sample instance with four tags and one recommendation
 * of each kind.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.UserModel

/**
 * The Json names map snake_case keys such as new_player_topic onto camelCase properties.
 */
@JsonClass(generateAdapter = true)
data class UserStarInfoResponse(
    @Json(name = "age") val age: String? = null,
    @Json(name = "sobriquet") val sobriquet: String? = null,
    @Json(name = "level") val level: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "tags") val tags: List<String>? = null,
    @Json(name = "recommends") val recommends: List<RecommendItem>? = null,
    @Json(name = "new_player_topic") val newPlayerTopic: TopicModel? = null,
    @Json(name = "new_player_post_text") val newPlayerPostText: String? = null,
) {
    /**
     * Ignores the receiver's own values and returns a new instance; newPlayerTopic and
     * newPlayerPostText are left at null.
     */
    fun createTestData(): UserStarInfoResponse {
        val tags = listOf(
            "🐧 梗文化星系",
            "🎮 游戏星",
            "🍥 二次元星",
            "🔮 万物生活星"
        )

        // Holds one item per recommendation class, and each item's type string names its kind:
        // circle, topic or user.
        val recommends = listOf<RecommendItem>(
            RecommendCircleItem(
                type = "circle",
                circle = CircleModel(
                    uid = "12121212",
                    name = "哈基米圈子",
                    avatar = "22duck/counjure/templates/shutiao.png"
                )
            ),
            RecommendTopicItem(
                type = "topic",
                topic = TopicModel(
                    uid = "12121212",
                    name = "哈基米话题",
                    cover = "22duck/counjure/templates/shutiao.png"
                )
            ),
            RecommendUserItem(
                type = "user",
                user = UserModel(
                    userId = "12121212",
                    userName = "我是哈基米用户",
                    avatar = "22duck/counjure/templates/shutiao.png"
                )
            )
        )

        // The same image path fills the profile avatar and the picture of every recommendation.
        return UserStarInfoResponse(
            age = "70后",
            sobriquet = "二次元召唤师",
            level = "N",
            name = "向往的豆角",
            avatar = "22duck/counjure/templates/shutiao.png",
            tags = tags,
            recommends = recommends
        )
    }
}
