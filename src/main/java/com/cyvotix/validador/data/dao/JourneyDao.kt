package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.cyvotix.validador.data.model.Journey

@Dao
interface JourneyDao {
    @Insert
    suspend fun insert(journey: Journey): Long

    /**
     * If several journeys are active, the one with the highest id wins.
     */
    @Query("SELECT * FROM journeys WHERE status = 'active' ORDER BY id DESC LIMIT 1")
    suspend fun getActiveJourney(): Journey?

    @Query("SELECT * FROM journeys WHERE id = :id")
    suspend fun getById(id: Long): Journey?

    @Query("UPDATE journeys SET id_contract = :contractId, contract_name = :contractName WHERE id = :journeyId AND status = 'active'")
    suspend fun updateContract(journeyId: Long, contractId: Long, contractName: String): Int

    /**
     * The status guard leaves an already ended journey with its first end time and reason.
     */
    @Query("UPDATE journeys SET status = 'ended', ended_at_utc = :endedAtUtc, end_reason = :reason WHERE id = :id AND status = 'active'")
    suspend fun endJourney(id: Long, reason: String, endedAtUtc: String)

    /**
     * Closes every active journey at once, giving all of them the same reason and time.
     */
    @Query("UPDATE journeys SET status = 'ended', ended_at_utc = :endedAtUtc, end_reason = :reason WHERE status = 'active'")
    suspend fun endAllActive(reason: String, endedAtUtc: String)
}
