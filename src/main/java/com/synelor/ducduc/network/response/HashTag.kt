/*
 * Holds one hash tag decoded by Moshi, where uid defaults to empty and the rest to null, and
 * compares its type string against HashTagType values.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HashTag(
    @Json(name = "uid") val uid: String = "",
    @Json(name = "type") val type: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "cover") val cover: String? = null
) {
    /**
     * Each check is case-sensitive and returns false when type is null.
     */
    fun isTypeTemplate(): Boolean = type == HashTagType.TEMPLATE.value
    fun isTypeCircle(): Boolean = type == HashTagType.CIRCLE.value
    fun isTypeTopic(): Boolean = type == HashTagType.TOPIC.value
    fun isTypeMemeTopic(): Boolean = type == HashTagType.MEME.value
}
