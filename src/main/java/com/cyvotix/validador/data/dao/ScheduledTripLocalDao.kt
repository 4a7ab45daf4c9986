/*
 * Room storage of scheduled trips per vehicle and operational date, with a transactional replace
 * that swaps the whole set for one vehicle-day.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.ScheduledTripLocal

@Dao
interface ScheduledTripLocalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(trips: List<ScheduledTripLocal>)

    @Query("DELETE FROM ScheduledTripLocal WHERE plannedVehicleId = :vehicleId AND operationalDate = :operationalDate")
    suspend fun deleteByVehicleAndDate(vehicleId: Long, operationalDate: String)

    @Transaction
    suspend fun replaceForVehicleDay(vehicleId: Long, operationalDate: String, trips: List<ScheduledTripLocal>) {
        // The delete runs first, so trips missing from the new list disappear. Under @Transaction,
        // a failed insert rolls the delete back.
        deleteByVehicleAndDate(vehicleId, operationalDate)
        // An empty list just clears that vehicle-day.
        if (trips.isNotEmpty()) {
            upsertAll(trips)
        }
    }

    /**
     * Ordered by scheduledDepartureUtc as stored.
     */
    @Query("SELECT * FROM ScheduledTripLocal WHERE plannedVehicleId = :vehicleId AND operationalDate = :operationalDate ORDER BY scheduledDepartureUtc ASC")
    suspend fun getByVehicleAndDate(vehicleId: Long, operationalDate: String): List<ScheduledTripLocal>

    /**
     * Clears the trips of every vehicle and date.
     */
    @Query("DELETE FROM ScheduledTripLocal")
    suspend fun deleteAll()
}
