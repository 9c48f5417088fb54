/*
 * Room database holding the search history and community pagination tables at schema version 1,
 * with one DAO per table.
 */
package com.synelor.ducduc.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.synelor.ducduc.database.dao.CommunityPaginationDao
import com.synelor.ducduc.database.dao.SearchHistoryDao
import com.synelor.ducduc.database.entity.CommunityPagination
import com.synelor.ducduc.database.entity.SearchHistory

/**
 * With exportSchema false no schema file is written; Room refuses to open an existing database
 * whose schema changed without a version change.
 */
@Database(
    entities = [SearchHistory::class, CommunityPagination::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun communityPaginationDao(): CommunityPaginationDao
}
