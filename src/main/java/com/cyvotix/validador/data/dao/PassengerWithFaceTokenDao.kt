/*
 * Room access to passenger face-token links in PassengersWithFaceToken: lookups by passenger,
 * token hash or device, writes, and deletes for one passenger or for all rows. getAll is the only
 * observed query, and the rest run once.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import kotlinx.coroutines.flow.Flow

@Dao
interface PassengerWithFaceTokenDao {
    @Query("SELECT * FROM PassengersWithFaceToken WHERE passengerId = :passengerId")
    suspend fun getByPassengerId(passengerId: Int): PassengerWithFaceToken?

    @Query("SELECT * FROM PassengersWithFaceToken WHERE faceTokenHash = :faceTokenHash")
    suspend fun getByFaceTokenHash(faceTokenHash: String): PassengerWithFaceToken?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(passengerWithFaceToken: PassengerWithFaceToken)

    @Update
    suspend fun update(passengerWithFaceToken: PassengerWithFaceToken)

    @Delete
    suspend fun delete(passengerWithFaceToken: PassengerWithFaceToken)

    /**
     * Removes every row for the passenger without first loading the entity that delete needs.
     */
    @Query("DELETE FROM PassengersWithFaceToken WHERE passengerId = :passengerId")
    suspend fun deleteByPassengerId(passengerId: Int)

    /**
     * device must match exactly.
     */
    @Query("SELECT * FROM PassengersWithFaceToken WHERE device = :device")
    suspend fun getByDevice(device: String): List<PassengerWithFaceToken>

    @Query("SELECT * FROM PassengersWithFaceToken")
    fun getAll(): Flow<List<PassengerWithFaceToken>>

    /**
     * This clears the whole table, and observers of getAll then get an empty list.
     */
    @Query("DELETE FROM PassengersWithFaceToken")
    suspend fun deleteAll()
}
