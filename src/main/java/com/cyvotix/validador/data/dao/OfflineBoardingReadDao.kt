package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvotix.validador.data.model.OfflineBoardingRead
import kotlinx.coroutines.flow.Flow

@Dao
interface OfflineBoardingReadDao {

    /**
     * IGNORE makes this return -1 when the row conflicts with an existing one, so a duplicate read
     * is not overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfNew(read: OfflineBoardingRead): Long

    /**
     * Marca várias leituras de uma vez como enviadas.
     */
    @Query("UPDATE OfflineBoardingRead SET sentAt = :sentAt WHERE id IN (:ids)")
    suspend fun markSent(ids: List<Long>, sentAt: String)

    /**
     * Atualiza o estado das leituras informadas.
     */
    @Query("UPDATE OfflineBoardingRead SET state = :state, reconciledTripId = COALESCE(:tripId, reconciledTripId) WHERE id IN (:ids)")
    suspend fun updateState(ids: List<Long>, state: String, tripId: Long?)

    /**
     * Oldest scan first, with no limit, unlike getUnsent.
     */
    @Query("SELECT * FROM OfflineBoardingRead WHERE state = 'PENDING' ORDER BY capturedEpoch ASC")
    suspend fun listPending(): List<OfflineBoardingRead>

    /**
     * Retorna leituras pendentes para envio, limitadas a [limit].
     */
    @Query("""
        SELECT * FROM OfflineBoardingRead
        WHERE state = 'PENDING'
        ORDER BY capturedEpoch ASC
        LIMIT :limit
    """)
    /**
     * Same order as listPending, so batches are sent oldest first; 100 rows per batch by default.
     */
    suspend fun getUnsent(limit: Int = 100): List<OfflineBoardingRead>

    /**
     * A read is matched here only by the readerMac and seq pair.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM OfflineBoardingRead WHERE readerMac = :mac AND seq = :seq)")
    suspend fun exists(mac: String, seq: Long): Boolean

    @Query("SELECT COUNT(*) FROM OfflineBoardingRead WHERE state = :state")
    suspend fun countByState(state: String): Int

    /**
     * The Flow emits a new count whenever the table changes.
     */
    @Query("SELECT COUNT(*) FROM OfflineBoardingRead WHERE state = 'PENDING'")
    fun pendingCountFlow(): Flow<Int>

    /**
     * sentAt is compared as text, so cutoffIso must use the same format as stored values. Only
     * sent rows are removed; returns the number deleted.
     */
    @Query("DELETE FROM OfflineBoardingRead WHERE sentAt IS NOT NULL AND sentAt < :cutoffIso")
    suspend fun purgeSyncedOlderThan(cutoffIso: String): Int
}
