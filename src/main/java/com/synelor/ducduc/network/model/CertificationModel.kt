/*
 * Moshi-generated model for a certification record that maps snake_case JSON keys onto nullable
 * properties, which stay null when a key is absent.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CertificationModel(
    @Json(name = "user_id")
    val userId: String? = null,

    @Json(name = "certification_code")
    val certificationCode: String? = null,

    @Json(name = "expire_at")
    val expireAt: Long? = null,

    @Json(name = "create_timestamp")
    val createTimestamp: Long? = null,

    @Json(name = "update_timestamp")
    val updateTimestamp: Long? = null,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "icon")
    val icon: String? = null,

    @Json(name = "status")
    val status: String? = null,

    @Json(name = "priority")
    val priority: Int? = null,

    @Json(name = "description")
    val description: String? = null,

    @Json(name = "related_data")
    val relatedData: CertificationRelateData? = null
) {
    /**
     * Joins the non-null circle names with the Chinese enumeration comma, so names A and B give
     * "A、B"; a missing relatedData or circles yields an empty string.
     */
    fun getCircleName() = relatedData?.circles?.mapNotNull { it.name }?.joinToString("、") ?: ""
}
