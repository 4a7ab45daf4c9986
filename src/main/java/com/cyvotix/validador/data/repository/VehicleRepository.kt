/*
 * Wraps VehicleDao for vehicle storage and SyncInfoDao for the last vehicle sync time, stored
 * under the fixed key "Vehicles". Cloud vehicle lists go through upsertAll, and the sync time is a
 * plain string that updateLastSync writes and getLastSync reads back.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.dao.VehicleDao
import com.cyvotix.validador.data.model.SyncInfo
import com.cyvotix.validador.data.model.Vehicle
import kotlinx.coroutines.flow.Flow

class VehicleRepository(
    private val vehicleDao: VehicleDao,
    private val syncInfoDao: SyncInfoDao
) {

    fun getAllVehicles(): Flow<List<Vehicle>> = vehicleDao.getAllVehicles()

    suspend fun insertVehicle(vehicle: Vehicle) {
        vehicleDao.insert(vehicle)
    }

    suspend fun updateVehicle(vehicle: Vehicle) {
        vehicleDao.update(vehicle)
    }

    suspend fun deleteVehicle(vehicle: Vehicle) {
        vehicleDao.delete(vehicle)
    }

    suspend fun getVehicleById(vehicleId: Int): Vehicle? = vehicleDao.getVehicleById(vehicleId)

    suspend fun syncVehicles(cloudVehicles: List<Vehicle>) {
        vehicleDao.upsertAll(cloudVehicles)
    }

    suspend fun countLocal(): Int = vehicleDao.countActive()

    suspend fun getLastSync(): String? = syncInfoDao.getLastSync("Vehicles")

    suspend fun updateLastSync(dateTime: String) {
        // This must use the same key as getLastSync, or the stored time would never be read back.
        syncInfoDao.insertOrUpdate(SyncInfo("Vehicles", dateTime))
    }
}
