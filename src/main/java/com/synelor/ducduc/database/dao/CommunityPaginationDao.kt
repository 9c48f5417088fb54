/*
 * Reads, overwrites and clears the saved pagination row of the community feed.
 */
package com.synelor.ducduc.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.synelor.ducduc.database.entity.CommunityPagination

@Dao
interface CommunityPaginationDao {

    /**
     * Takes the row with the smallest id, and null when the table is empty.
     */
    @Query("SELECT * FROM community_pagination ORDER BY id LIMIT 1")
    suspend fun getPagination(): CommunityPagination?

    // 同一 id 覆盖旧值
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun savePagination(pagination: CommunityPagination)

    /**
     * Removes every row, so getPagination then returns null.
     */
    @Query("DELETE FROM community_pagination")
    suspend fun clearAll()
}
