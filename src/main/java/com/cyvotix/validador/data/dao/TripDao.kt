package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvotix.validador.data.model.Trip
import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    /**
     * Newest first.
     */
    @Query("SELECT * FROM Trip ORDER BY startTripGmt DESC")
    fun getAllTrips(): Flow<List<Trip>>

    @Query("SELECT * FROM Trip WHERE mobileTripId = :id")
    suspend fun getTripById(id: Int): Trip?

    @Query("SELECT * FROM Trip WHERE endTripGmt IS NOT NULL AND id IS NOT NULL ORDER BY startTripGmt ASC")
    suspend fun getUnusedTrips(): List<Trip>

    /**
     * Counts closed trips created on the server whose close it has not confirmed yet (confirmed
     * ones are deleted locally); same filter as getUnusedTrips.
     */
    @Query("SELECT COUNT(*) FROM Trip WHERE endTripGmt IS NOT NULL AND id IS NOT NULL")
    suspend fun countUnusedTrips(): Int

    /** Viagens fechadas localmente ainda não enviadas ao backend. */
    @Query("SELECT * FROM Trip WHERE endTripGmt IS NOT NULL ORDER BY startTripGmt ASC")
    suspend fun getClosedTrips(): List<Trip>

    /**
     * Same filter as getTripsNotCreated; keep them in sync.
     */
    @Query("SELECT COUNT(*) FROM Trip WHERE id = 0 OR id IS NULL")
    suspend fun countTripsNotCreated(): Int

    @Query("SELECT * FROM Trip WHERE id = 0 OR id IS NULL")
    suspend fun getTripsNotCreated(): List<Trip>

    /**
     * Refusal reason of the newest refused trip; null if none exists.
     */
    @Query("SELECT syncRefusalReason FROM Trip WHERE syncRefusalReason IS NOT NULL ORDER BY startTripGmt DESC LIMIT 1")
    suspend fun getLatestSyncRefusalReason(): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(trip: Trip)

    /**
     * Matches by primary key; a missing row changes nothing.
     */
    @Update
    suspend fun update(trip: Trip)

    @Delete
    suspend fun delete(trip: Trip)

    /** Retorna a viagem aberta (sem fim) mais recente. */
    @Query("SELECT * FROM Trip WHERE endTripGmt IS NULL ORDER BY startTripGmt DESC LIMIT 1")
    suspend fun getCurrentTrip(): Trip?
}
