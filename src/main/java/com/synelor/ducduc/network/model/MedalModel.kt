package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 勋章模型
 *
 * @property userId 用户ID
 * @property medalCode 勋章编码
 * @property level 勋章等级
 * @property progress 获取进度
 * @property grantedAt 获得时间戳
 * @property expireAt 过期时间戳
 * @property source 获取来源
 * @property isWearing 是否佩戴
 * @property displayOrder 展示顺序
 * @property metadata 元数据
 * @property name 勋章名称
 * @property iconUrl 勋章图标URL
 */
@JsonClass(generateAdapter = true)
data class MedalModel(
    @Json(name = "user_id")
    val userId: String? = null,

    @Json(name = "medal_code")
    val medalCode: String? = null,

    @Json(name = "level")
    val level: Int? = null,

    @Json(name = "progress")
    val progress: Int? = null,

    @Json(name = "granted_at")
    val grantedAt: Long? = null,

    @Json(name = "expire_at")
    val expireAt: Long? = null,

    @Json(name = "source")
    val source: String? = null,

    @Json(name = "is_wearing")
    val isWearing: Boolean? = null,

    @Json(name = "display_order")
    val displayOrder: Int? = null,

    @Json(name = "metadata")
    val metadata: String? = null,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "icon_url")
    val iconUrl: String? = null,

    @Json(name = "status")
    val status: String? = null,

    @Json(name = "description")
    val description: String? = null,

    @Json(name = "type")
    val type: String? = null,

    @Json(name = "priority")
    val priority: Int? = null,

    @Json(name = "bg_colors")
    val bgColors: List<String>? = null,

    @Json(name = "related_data")
    val relatedData: RelatedDataModel? = null
)
