/*
 * Holds one circle decoded from JSON, with JSON names mapped to properties by @Json and a
 * generated adapter requested by @JsonClass, and derives display text and an icon from label.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel

@JsonClass(generateAdapter = true)
data class CircleModel(
    @Json(name = "uid") val uid: String = "",
    @Json(name = "name") val name: String? = null,
    @Json(name = "tab") val tab: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "user_number") val userNumber: Long = 0,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "label") val label: String? = null, // recent_view / guess_you_want
    @Json(name = "follow") val follow: Boolean = false,
    @Json(name = "display") val display: Boolean = false,
    @Json(name = "managers") val managers: List<UserModel>? = null,
    @Json(name = "templates") val templates: List<Template>? = null,
    @Json(name = "hash_tags") val hashTags: List<HashTag>? = null,
    @Transient val highlights: List<HighLightItem>? = null
) {
    /**
     * Only the two known label values give text; null or any other value gives an empty string.
     */
    val labelText: String
        get() = when {
            label == "recent_view" -> "最近浏览"
            label == "guess_you_want" -> "猜你想要"
            else -> ""
        }

    /**
     * Returns -1 instead of a drawable id when label is not a known value, so callers must check
     * before using it as a resource.
     */
    val labelIconRes: Int
        get() = when {
            label == "recent_view" -> R.drawable.ic_label_recent_view
            label == "guess_you_want" -> R.drawable.ic_label_guess_you_want
            else -> -1
        }
}
