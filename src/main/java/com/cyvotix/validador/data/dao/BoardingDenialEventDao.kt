package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvotix.validador.data.model.BoardingDenialEvent

@Dao
interface BoardingDenialEventDao {

    /**
     * ABORT makes a key conflict throw instead of overwriting an event still waiting to be sent.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(event: BoardingDenialEvent): Long

    /**
     * Oldest unsent first, at most limit rows per batch (default 100).
     */
    @Query("SELECT * FROM boarding_denial_events WHERE sent_at IS NULL ORDER BY id ASC LIMIT :limit")
    suspend fun getUnsent(limit: Int = 100): List<BoardingDenialEvent>

    /**
     * Newest first, including events already marked as sent.
     */
    @Query("SELECT * FROM boarding_denial_events WHERE mobile_trip_id = :mobileTripId ORDER BY id DESC")
    suspend fun getByTrip(mobileTripId: Long): List<BoardingDenialEvent>

    @Query("UPDATE boarding_denial_events SET sent_at = :sentAt WHERE id IN (:ids)")
    suspend fun markSent(ids: List<Long>, sentAt: String)

    @Query("SELECT COUNT(*) FROM boarding_denial_events WHERE sent_at IS NULL")
    suspend fun count(): Int

    // Purga registros antigos ja sinalizados como enviados.
    @Query("DELETE FROM boarding_denial_events WHERE sent_at IS NOT NULL AND sent_at < :cutoffIso")
    suspend fun purgeSentOlderThan(cutoffIso: String): Int
}
