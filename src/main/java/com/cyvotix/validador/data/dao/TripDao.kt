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
    @Query("SELECT * FROM trips ORDER BY startTime DESC")
    fun getAllTrips(): Flow<List<Trip>>

    @Query("SELECT * FROM trips WHERE id = :id")
    suspend fun getTripById(id: Int): Trip?

    @Query("SELECT * FROM trips WHERE isSynced = 0 ORDER BY startTime ASC")
    suspend fun getUnusedTrips(): List<Trip>

    /**
     * Counts trips with no barcode validation. Null tripIds are excluded because a NULL in a NOT
     * IN list makes the test never true.
     */
    @Query("SELECT COUNT(*) FROM trips WHERE id NOT IN (SELECT DISTINCT tripId FROM barcode_validations WHERE tripId IS NOT NULL)")
    suspend fun countUnusedTrips(): Int

    /** Viagens fechadas localmente ainda não enviadas ao backend. */
    @Query("SELECT * FROM trips WHERE endDateTime IS NOT NULL AND isSynced = 0 ORDER BY startTime ASC")
    suspend fun getClosedTrips(): List<Trip>

    /**
     * Same filter as getTripsNotCreated; keep them in sync.
     */
    @Query("SELECT COUNT(*) FROM trips WHERE id = 0 OR remoteId IS NULL")
    suspend fun countTripsNotCreated(): Int

    @Query("SELECT * FROM trips WHERE id = 0 OR remoteId IS NULL")
    suspend fun getTripsNotCreated(): List<Trip>

    /**
     * Message of the newest trip with backendSubmitState 1; null if none exists or its message is
     * null.
     */
    @Query("SELECT backendErrorMessage FROM trips WHERE backendSubmitState = 1 ORDER BY startTime DESC LIMIT 1")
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
    @Query("SELECT * FROM trips WHERE endDateTime IS NULL ORDER BY startTime DESC LIMIT 1")
    suspend fun getCurrentTrip(): Trip?
}
