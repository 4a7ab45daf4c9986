/*
 * Wraps the passenger table and the sync bookkeeping table. Passenger reads and writes go straight
 * to PassengerDao, while the last-sync stamp lives in SyncInfoDao under the fixed key
 * "Passengers". syncPassengers upserts a whole batch, and nothing in it touches the stamp, so the
 * stamp moves only when a caller also calls updateLastSync.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.PassengerDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.SyncInfo
import kotlinx.coroutines.flow.Flow

class PassengerRepository(
    private val passengerDao: PassengerDao,
    private val syncInfoDao: SyncInfoDao
) {

    fun getAllPassengers(): Flow<List<Passenger>> {
        return passengerDao.getAllPassengers()
    }

    fun getAllEnabledPassenger(): Flow<List<Passenger>> {
        return passengerDao.getAllPassengersWithFacial()
    }

    suspend fun insertPassenger(passenger: Passenger) {
        passengerDao.insert(passenger)
    }

    suspend fun updatePassenger(passenger: Passenger) {
        passengerDao.update(passenger)
    }

    suspend fun getPassengerById(id: Int): Passenger? {
        return passengerDao.getPassengerById(id)
    }

    suspend fun getPassengerByPhotoUrl(photoUrl: String): Passenger? {
        return passengerDao.getByPhotoUrl(photoUrl)
    }

    suspend fun getPassengerByNfcIdentifier(nfcIdentifier: String): Passenger? {
        return passengerDao.getByNfcIdentifier(nfcIdentifier)
    }

    suspend fun syncPassengers(passengers: List<Passenger>) {
        passengerDao.upsertAll(passengers)
    }

    suspend fun countLocal(): Int = passengerDao.countActive()

    suspend fun getLastSync(): String? {
        return syncInfoDao.getLastSync("Passengers")
    }

    /**
     * This uses the same "Passengers" key that getLastSync reads. The date is stored as the
     * caller's string, with no parsing or format check here.
     */
    suspend fun updateLastSync(date: String) {
        syncInfoDao.insertOrUpdate(SyncInfo("Passengers", date))
    }
}
