/*
 * Queues boarding denial events until they are sent. getUnsent returns pending rows, markSent
 * stamps a sentAt time on them, count reports how many are still pending, and the purge drops
 * stamped rows that are older than the cutoff.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvotix.validador.data.model.BoardingDenialEvent

@Dao
interface BoardingDenialEventDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(event: BoardingDenialEvent): Long

    /**
     * Returns the oldest rows first by id, at most 100 by default, so the queue can be drained in
     * batches.
     */
    @Query("SELECT * FROM BoardingDenialEvent WHERE sentAt IS NULL ORDER BY id ASC LIMIT :limit")
    suspend fun getUnsent(limit: Int = 100): List<BoardingDenialEvent>

    /**
     * Returns the events of one trip, whether sent or not, newest first.
     */
    @Query("SELECT * FROM BoardingDenialEvent WHERE mobileTripId = :mobileTripId ORDER BY id DESC")
    suspend fun getByTrip(mobileTripId: Long): List<BoardingDenialEvent>

    @Query("UPDATE BoardingDenialEvent SET sentAt = :sentAt WHERE id IN (:ids)")
    suspend fun markSent(ids: List<Long>, sentAt: String)

    @Query("SELECT COUNT(*) FROM BoardingDenialEvent WHERE sentAt IS NULL")
    suspend fun count(): Int

    // Purga registros antigos ja sinalizados como enviados.
    @Query("DELETE FROM BoardingDenialEvent WHERE sentAt IS NOT NULL AND sentAt < :cutoffIso")
    suspend fun purgeSentOlderThan(cutoffIso: String): Int
}
