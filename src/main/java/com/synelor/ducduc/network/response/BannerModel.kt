/*
 * Holds one banner read from JSON by Moshi, with every field optional except show_type, which
 * defaults to "banner". getJumpTargetId picks, by jump_type, which nested entry of jumpTarget
 * supplies the id or url for that jump.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannerModel(
    @Json(name = "uid") val uid: String? = null,
    @Json(name = "scene") val scene: String? = null,
    @Json(name = "cover_image") val coverImage: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "show_type") val showType: String = "banner",
    @Json(name = "jump_type") val jumpType: String? = null,
    @Json(name = "jump_target") val jumpTarget: JumpTarget? = null
) {

    // Known jump types yield the target's id or url (null if missing); unknown types yield "".
    fun getJumpTargetId(): String? {
        // The three h5 types share one source: each reads jumpTarget.h5.url rather than a uid.
        return when (jumpType) {
            "topic" -> jumpTarget?.topic?.uid
            "circle" -> jumpTarget?.circle?.uid
            "post" -> jumpTarget?.post?.uid
            "user" -> jumpTarget?.user?.userId
            "template" -> jumpTarget?.template?.uid
            "h5_internal", "browser", "h5_external" ->
                jumpTarget?.h5?.url
            else -> ""
        }
    }
}
