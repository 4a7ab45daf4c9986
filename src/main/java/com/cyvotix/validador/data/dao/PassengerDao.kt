/*
 * Room access to passengers: observed lists sorted by fullName, lookups by id, NFC identifier or
 * photo URL, facial-enabled rows, a count of rows without deleteDate, and writes.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.cyvotix.validador.data.model.Passenger
import kotlinx.coroutines.flow.Flow

@Dao
interface PassengerDao {
    @Query("SELECT * FROM Passengers ORDER BY fullName")
    fun getAllPassengers(): Flow<List<Passenger>>

    @Query("SELECT * FROM Passengers WHERE id = :id")
    suspend fun getPassengerById(id: Int): Passenger?

    @Query("SELECT * FROM Passengers WHERE nfcIdentifier = :nfcIdentifier LIMIT 1")
    suspend fun getByNfcIdentifier(nfcIdentifier: String): Passenger?

    @Query("SELECT * FROM Passengers WHERE photoUrl = :photoUrl LIMIT 1")
    suspend fun getByPhotoUrl(photoUrl: String): Passenger?

    @Query("SELECT * FROM Passengers WHERE enableFacial = 1 ORDER BY fullName")
    fun getFacialEnabledPassengers(): List<Passenger>

    /**
     * Returns every passenger with no enableFacial filter, the same rows as getAllPassengers.
     */
    @Query("SELECT * FROM Passengers ORDER BY fullName")
    fun getAllPassengersWithFacial(): Flow<List<Passenger>>

    /**
     * Counts only rows not soft-deleted (deleteDate IS NULL).
     */
    @Query("SELECT COUNT(*) FROM Passengers WHERE deleteDate IS NULL")
    suspend fun countActive(): Int

    /**
     * With REPLACE, inserting an existing key overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(passenger: Passenger)

    @Update
    suspend fun update(passenger: Passenger)

    @Delete
    suspend fun delete(passenger: Passenger)

    /**
     * Upsert inserts new rows and updates the ones whose key already exists, instead of deleting
     * and rewriting them.
     */
    @Upsert
    suspend fun upsertAll(passengers: List<Passenger>)
}
