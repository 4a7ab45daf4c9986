/*
 * Passes every trip read and write straight to TripDao. The full list comes back as a Flow that
 * callers collect, while the single-trip lookups, counts, lists and mutations are suspend calls,
 * so they must run inside a coroutine.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.TripDao
import com.cyvotix.validador.data.model.Trip
import kotlinx.coroutines.flow.Flow

class TripRepository(private val tripDao: TripDao) {

    fun getAllTrips(): Flow<List<Trip>> = tripDao.getAllTrips()

    suspend fun insertTrip(trip: Trip) {
        tripDao.insert(trip)
    }

    suspend fun updateTrip(trip: Trip) {
        tripDao.update(trip)
    }

    suspend fun deleteTrip(trip: Trip) {
        tripDao.delete(trip)
    }

    /**
     * The nullable result lets callers handle an id that the DAO does not resolve to a trip.
     */
    suspend fun getTripById(tripId: Int): Trip? = tripDao.getTripById(tripId)
    suspend fun getCurrentTrip(): Trip? = tripDao.getCurrentTrip()
    suspend fun getTripsNotCreated(): List<Trip> = tripDao.getTripsNotCreated()
    suspend fun getUnusedTrips(): List<Trip> = tripDao.getUnusedTrips()
    suspend fun countTripsNotCreated(): Int = tripDao.countTripsNotCreated()
    suspend fun getLatestSyncRefusalReason(): String? = tripDao.getLatestSyncRefusalReason()
    suspend fun countUnusedTrips(): Int = tripDao.countUnusedTrips()
}
