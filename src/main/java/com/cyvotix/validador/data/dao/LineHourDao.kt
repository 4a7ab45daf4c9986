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

    @Query("SELECT * FROM lines_hours")
    fun getAllLineHours(): Flow<List<LineHour>>

    /**
     * The Flow emits again whenever lines_hours changes.
     */
    @Query("SELECT * FROM lines_hours WHERE id_line = :lineId")
    fun getLineHoursByLine(lineId: Int): Flow<List<LineHour>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(lineHour: LineHour)

    @Update
    suspend fun update(lineHour: LineHour)

    @Delete
    suspend fun delete(lineHour: LineHour)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(linesHours: List<LineHour>)

    @Query("SELECT * FROM lines_hours WHERE id_line_hour = :id LIMIT 1")
    suspend fun getLineHourById(id: Int): LineHour?

    @Query("""
        SELECT COUNT(*)
        FROM lines_hours lh
        INNER JOIN lines l ON l.id_line = lh.id_line
        INNER JOIN contracts c ON c.id = l.id_contract
        WHERE lh.is_active = 1 AND l.is_active = 1 AND c.isActive = 1
    """)
    /**
     * Counts a line hour only when it, its line and that line's contract are all active. Rows with
     * a missing line or contract drop out of the joins.
     */
    suspend fun countActiveContractLineHours(): Int
}
