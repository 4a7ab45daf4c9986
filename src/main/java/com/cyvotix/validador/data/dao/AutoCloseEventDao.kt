package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvotix.validador.data.model.AutoCloseEvent

@Dao
interface AutoCloseEventDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(event: AutoCloseEvent): Long

    /**
     * Oldest unsent first, at most limit rows per batch (default 200). Rows stay queued until
     * markSent stamps them.
     */
    @Query("SELECT * FROM AutoCloseEvent WHERE sentAt IS NULL ORDER BY id ASC LIMIT :limit")
    suspend fun getUnsent(limit: Int = 200): List<AutoCloseEvent>

    @Query("UPDATE AutoCloseEvent SET sentAt = :sentAt WHERE id IN (:ids)")
    suspend fun markSent(ids: List<Long>, sentAt: String)

    @Query("SELECT COUNT(*) FROM AutoCloseEvent WHERE sentAt IS NULL")
    suspend fun count(): Int

    /**
     * sentAt is compared as text, so cutoffIso must use the same ISO format as stored values to
     * order correctly.
     */
    @Query("DELETE FROM AutoCloseEvent WHERE sentAt IS NOT NULL AND sentAt < :cutoffIso")
    suspend fun purgeSentOlderThan(cutoffIso: String): Int
}
