/*
 * Stores the departure times of lines. Both Flow queries hide rows that have a deleteDate.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvotix.validador.data.model.LineHour
import kotlinx.coroutines.flow.Flow

@Dao
interface LineHourDao {

    /**
     * Returns the newest created rows first.
     */
    @Query("SELECT * FROM LinesHours WHERE deleteDate IS NULL ORDER BY createDate DESC")
    fun getAllLineHours(): Flow<List<LineHour>>

    /**
     * Sorts by hour and then by minute, for example 7:05, then 7:30, then 8:00.
     */
    @Query("SELECT * FROM LinesHours WHERE lineId = :lineId AND deleteDate IS NULL ORDER BY departureHour, departureMinute")
    fun getLineHoursByLine(lineId: Int): Flow<List<LineHour>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(lineHour: LineHour)

    @Update
    suspend fun update(lineHour: LineHour)

    @Delete
    suspend fun delete(lineHour: LineHour)

    /**
     * Despite its name, this is a REPLACE insert. A conflict deletes the row and inserts it again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(linesHours: List<LineHour>)

    /**
     * Unlike the Flow queries, this also returns rows that have a deleteDate.
     */
    @Query("SELECT * FROM LinesHours WHERE id = :id")
    suspend fun getLineHourById(id: Int): LineHour?

    @Query("""
        SELECT COUNT(*)
        FROM LinesHours lh
        INNER JOIN Lines l ON l.id = lh.lineId
        INNER JOIN Contracts c ON c.id = l.contractId
        WHERE c.deleteDate IS NULL
    """)
    /**
     * Counts through Lines to Contracts, filtering only on the contract's deleteDate. The line
     * hour's own deleteDate and the line's isActive are not checked.
     */
    suspend fun countActiveContractLineHours(): Int
}
