/*
 * Tracks journeys by a status that goes from ACTIVE to ENDED. Every update filters on ACTIVE, so
 * an ended journey keeps its contract and end data. updateContract returns 0 when the journey is
 * missing or already ended.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.cyvotix.validador.data.model.Journey

@Dao
interface JourneyDao {
    /**
     * Uses Room's default conflict strategy, so a duplicate key aborts the insert. Returns the new
     * row id.
     */
    @Insert
    suspend fun insert(journey: Journey): Long

    /**
     * If several Journey are active, the one with the highest id wins.
     */
    @Query("SELECT * FROM Journey WHERE status = 'ACTIVE' ORDER BY id DESC LIMIT 1")
    suspend fun getActiveJourney(): Journey?

    @Query("SELECT * FROM Journey WHERE id = :id")
    suspend fun getById(id: Long): Journey?

    @Query("UPDATE Journey SET contractId = :contractId, contractName = :contractName WHERE id = :journeyId AND status = 'ACTIVE'")
    suspend fun updateContract(journeyId: Long, contractId: Long, contractName: String): Int

    /**
     * Does nothing if the journey is missing or already ENDED, so a second call keeps the first
     * end time and reason.
     */
    @Query("UPDATE Journey SET status = 'ENDED', endedAtUtc = :endedAtUtc, endReason = :reason WHERE id = :id AND status = 'ACTIVE'")
    suspend fun endJourney(id: Long, reason: String, endedAtUtc: String)

    /**
     * Ends every ACTIVE journey at once, including the case where several were left active.
     */
    @Query("UPDATE Journey SET status = 'ENDED', endedAtUtc = :endedAtUtc, endReason = :reason WHERE status = 'ACTIVE'")
    suspend fun endAllActive(reason: String, endedAtUtc: String)
}
