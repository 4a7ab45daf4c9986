/*
 * Persists Driver rows. Active drivers are counted by isActive = 1, not by a delete date.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvotix.validador.data.model.Driver

@Dao
interface DriverDao {

    /**
     * This query is neither suspend nor Flow, so it runs on the calling thread. Room rejects that
     * on the main thread unless it is configured to allow it.
     */
    @Query("SELECT * FROM Drivers")
    fun getAllDrivers(): List<Driver>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(driver: Driver)

    @Update
    suspend fun update(driver: Driver)

    @Delete
    suspend fun delete(driver: Driver)

    /**
     * Despite its name, this is an insert with REPLACE. A conflicting row is deleted and inserted
     * again, not updated in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(drivers: List<Driver>)

    /**
     * Matches on the id column. Returns null when absent.
     */
    @Query("SELECT * FROM Drivers WHERE id = :id LIMIT 1")
    suspend fun getDriverById(id: Int): Driver?

    @Query("SELECT COUNT(*) FROM Drivers WHERE isActive = 1")
    suspend fun countActive(): Int
}
