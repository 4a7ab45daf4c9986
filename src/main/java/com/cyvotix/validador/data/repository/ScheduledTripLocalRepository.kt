/*
 * Stores and reads a vehicle's scheduled trips for one operational date, delegating storage to the
 * DAO and leaving the choice of the next trip to ScheduledTripSelector. Both query methods reload
 * the whole day's list on every call, so they reflect whatever replaceForVehicleDay last stored.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.ScheduledTripLocalDao
import com.cyvotix.validador.data.model.ScheduledTripLocal
import com.cyvotix.validador.data.services.ScheduledTripSelector

class ScheduledTripLocalRepository(private val dao: ScheduledTripLocalDao) {

    /**
     * The list is passed to the DAO unchanged; any filtering or deduplication happens there or
     * earlier.
     */
    suspend fun replaceForVehicleDay(vehicleId: Long, operationalDate: String, trips: List<ScheduledTripLocal>) {
        dao.replaceForVehicleDay(vehicleId, operationalDate, trips)
    }

    suspend fun getForVehicleDay(vehicleId: Long, operationalDate: String): List<ScheduledTripLocal> {
        return dao.getByVehicleAndDate(vehicleId, operationalDate)
    }

    suspend fun getNextScheduledTrip(
        vehicleId: Long,
        operationalDate: String,
        nowUtcIso: String,
        toleranceMinutes: Long = ScheduledTripSelector.DEFAULT_TOLERANCE_MINUTES
    ): ScheduledTripLocal? {
        // A null return means the selector found no suitable trip for this time and tolerance.
        return ScheduledTripSelector.selectNext(
            getForVehicleDay(vehicleId, operationalDate),
            nowUtcIso,
            toleranceMinutes
        )
    }

    suspend fun hasUpcomingScheduledTrips(
        vehicleId: Long,
        operationalDate: String,
        nowUtcIso: String,
        toleranceMinutes: Long = ScheduledTripSelector.DEFAULT_TOLERANCE_MINUTES
    ): Boolean {
        return ScheduledTripSelector.hasUpcoming(
            getForVehicleDay(vehicleId, operationalDate),
            nowUtcIso,
            toleranceMinutes
        )
    }

    /**
     * Unlike the other methods, this takes no vehicle or date.
     */
    suspend fun clearAll() {
        dao.deleteAll()
    }
}
