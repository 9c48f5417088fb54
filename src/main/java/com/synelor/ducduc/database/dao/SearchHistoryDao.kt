/*
 * Room queries for search history, each limited to one user id, where null selects the signed-out
 * history through IS. Reading and trimming both order by timestamp then id, newest first, so they
 * agree on which rows are newest.
 */
package com.synelor.ducduc.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.synelor.ducduc.database.entity.SearchHistory

/**
 * userId 可以为空（未登录），所以按用户过滤时用 IS 比较，空值与空值相等。
 */
@Dao
interface SearchHistoryDao {

    /**
     * Each insert adds a new row, even for a query text already stored.
     */
    @Insert
    suspend fun insertSearchHistory(history: SearchHistory)

    // 最新的在前
    @Query("SELECT * FROM search_history WHERE user_id IS :userId ORDER BY timestamp DESC, id DESC")
    suspend fun getSearchHistory(userId: String?): List<SearchHistory>

    /**
     * Removes every row with exactly this text for the user.
     */
    @Query("DELETE FROM search_history WHERE search_query = :query AND user_id IS :userId")
    suspend fun deleteByQuery(query: String, userId: String?)

    // 只保留该用户最新的 keep 条
    @Query(
        "DELETE FROM search_history WHERE user_id IS :userId AND id NOT IN " +
            "(SELECT id FROM search_history WHERE user_id IS :userId ORDER BY timestamp DESC, id DESC LIMIT :keep)"
    )
    /**
     * Example: 12 rows with keep 10 deletes the 2 oldest; keep 0 deletes all of the user's rows.
     */
    suspend fun cleanOldHistory(userId: String?, keep: Int)

    @Query("DELETE FROM search_history WHERE user_id IS :userId")
    suspend fun clearSearchHistory(userId: String?)
}
