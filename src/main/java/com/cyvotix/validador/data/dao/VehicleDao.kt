/*
 * Gives Room access to the Vehicles table, where a deleted vehicle stays as a row with deleteDate
 * set. The picker list and the active count both filter on deleteDate IS NULL, while the lookup by
 * id returns a row whether or not it is deleted.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.cyvotix.validador.data.model.Vehicle
import kotlinx.coroutines.flow.Flow

@Dao
interface VehicleDao {
    // Veículos não excluídos, para o spinner de seleção
    @Query("SELECT * FROM Vehicles WHERE deleteDate IS NULL ORDER BY identifier")
    fun getAllVehicles(): Flow<List<Vehicle>>

    /**
     * On a primary-key clash, REPLACE drops the old row and inserts the new one. Upsert, by
     * contrast, updates the existing row in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vehicle: Vehicle)

    @Update
    suspend fun update(vehicle: Vehicle)

    @Delete
    suspend fun delete(vehicle: Vehicle)

    /**
     * The query does not filter on deleteDate, so a soft-deleted vehicle is still found. It
     * returns null only when no row has this id.
     */
    @Query("SELECT * FROM Vehicles WHERE id = :vehicleId LIMIT 1")
    suspend fun getVehicleById(vehicleId: Int): Vehicle?

    // Página do sync incremental; excluídos chegam com deleteDate preenchido
    @Upsert
    suspend fun upsertAll(vehicles: List<Vehicle>)

    /**
     * Counts only vehicles that have no deleteDate. For example, 10 rows of which 3 are deleted
     * give 7.
     */
    @Query("SELECT COUNT(*) FROM Vehicles WHERE deleteDate IS NULL")
    suspend fun countActive(): Int
}
