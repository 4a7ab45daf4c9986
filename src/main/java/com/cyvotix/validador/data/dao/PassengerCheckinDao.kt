/*
 * Room access to passenger check-ins: observed and one-shot reads, counts of boarded check-ins per
 * trip, and writes. Boarding is set by the caller: each boarded query takes a list of status ids,
 * and a check-in counts only if its statusId is in it. getCheckinsByTrip filters on tripId, while
 * the row, count and exists queries use mobileTripId.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvotix.validador.data.model.PassengerCheckin
import kotlinx.coroutines.flow.Flow

@Dao
interface PassengerCheckinDao {
    @Query("SELECT * FROM PassengerCheckins ORDER BY dateTime DESC")
    fun getAllCheckins(): Flow<List<PassengerCheckin>>

    @Query("SELECT * FROM PassengerCheckins WHERE id = :id")
    suspend fun getCheckinById(id: Int): PassengerCheckin?

    @Query("SELECT * FROM PassengerCheckins WHERE tripId = :tripId ORDER BY dateTime DESC")
    fun getCheckinsByTrip(tripId: Int): Flow<List<PassengerCheckin>>

    /**
     * LEFT JOIN keeps check-ins with no matching passenger, and passengerName is then null. The
     * column aliases must match TripCheckinRow's properties for Room to map them.
     */
    @Query("""
        SELECT c.passengerId, p.fullName AS passengerName, c.nfcIdentifier, c.statusId, c.dateTime
        FROM PassengerCheckins c LEFT JOIN Passengers p ON p.id = c.passengerId
        WHERE c.mobileTripId = :mobileTripId
        ORDER BY c.dateTime DESC
    """)
    suspend fun getTripCheckinRows(mobileTripId: Int): List<TripCheckinRow>

    @Query("""
        SELECT COUNT(*) FROM PassengerCheckins
        WHERE mobileTripId = :mobileTripId
        AND statusId IN (:boardedStatusIds)
    """)
    /**
     * This is the same filter as observeBoardedCountByTrip, read once.
     */
    suspend fun countBoardedByTrip(mobileTripId: Int, boardedStatusIds: List<Int>): Int

    @Query("""
        SELECT COUNT(*) FROM PassengerCheckins
        WHERE mobileTripId = :mobileTripId
        AND statusId IN (:boardedStatusIds)
    """)
    /**
     * Room re-emits the count whenever PassengerCheckins changes.
     */
    fun observeBoardedCountByTrip(mobileTripId: Int, boardedStatusIds: List<Int>): Flow<Int>

    @Query("""
        SELECT EXISTS(
            SELECT 1 FROM PassengerCheckins
            WHERE passengerId = :passengerId
              AND mobileTripId = :mobileTripId
              AND statusId IN (:boardedStatusIds)
        )
    """)
    /**
     * Check-ins with other statuses for the same passenger and trip give false.
     */
    suspend fun existsBoardingForPassengerInTrip(
        passengerId: Int,
        mobileTripId: Int,
        boardedStatusIds: List<Int>
    ): Boolean

    /**
     * REPLACE overwrites a row whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(checkin: PassengerCheckin)

    @Update
    suspend fun update(checkin: PassengerCheckin)

    @Delete
    suspend fun delete(checkin: PassengerCheckin)

    /**
     * Ids with no row are ignored.
     */
    @Query("DELETE FROM PassengerCheckins WHERE id IN (:ids)")
    suspend fun deleteCheckinsByIds(ids: List<Int>)

    @Query("SELECT COUNT(*) FROM PassengerCheckins")
    suspend fun countAll(): Int
}
