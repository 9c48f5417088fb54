package com.synelor.ducduc.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 社区推荐流的分页状态，只存一行（id 固定为 1），deviceId 为服务端下发的分页设备标识。
 */
@Entity(tableName = "community_pagination")
data class CommunityPagination(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "device_id")
    val deviceId: String?
)
