/*
 * Routes driver reads and edits to DriverDao and stores the drivers' last-sync date in SyncInfoDao
 * under the key "Drivers", which getLastSync and updateLastSync share.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.DriverDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.model.Driver
import com.cyvotix.validador.data.model.SyncInfo

class DriverRepository(private val driverDao: DriverDao, private val syncInfoDao: SyncInfoDao) {

    /**
     * Unlike the other members, this is neither suspend nor a Flow, so the DAO query runs on the
     * caller's thread and returns a single snapshot.
     */
    fun getAllDrivers(): List<Driver> {
        return driverDao.getAllDrivers()
    }

    suspend fun insert(driver: Driver) {
        driverDao.insert(driver)
    }

    suspend fun update(driver: Driver) {
        driverDao.update(driver)
    }

    suspend fun delete(driver: Driver) {
        driverDao.delete(driver)
    }

    suspend fun getDriverById(id: Int): Driver? {
        return driverDao.getDriverById(id)
    }

    suspend fun syncDrivers(drivers: List<Driver>) {
        driverDao.upsertAll(drivers)
    }
    suspend fun countLocal(): Int = driverDao.countActive()
    suspend fun getLastSync(): String? = syncInfoDao.getLastSync("Drivers")
    suspend fun updateLastSync(date: String) { syncInfoDao.insertOrUpdate(SyncInfo("Drivers", date)) }
}
