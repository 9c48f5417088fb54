package com.synelor.ducduc.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 一条搜索历史。userId 为空表示未登录时的搜索；timestamp 决定显示顺序（新的在前）。
 */
@Entity(tableName = "search_history")
data class SearchHistory(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "search_query")
    val query: String,
    @ColumnInfo(name = "user_id")
    val userId: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
