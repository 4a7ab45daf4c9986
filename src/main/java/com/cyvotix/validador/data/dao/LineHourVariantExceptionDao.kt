/*
 * Room access to per-date exceptions for line hours: a single lookup, the line hours of type 1 on
 * a date, and a transactional replace that syncs stored exceptions for a group of line hours with
 * an incoming list. The replace inserts first and then deletes only what the list lacks.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.LineHourVariantException

@Dao
interface LineHourVariantExceptionDao {
    @Query("""
        SELECT * FROM LineHourVariantExceptions
        WHERE lineHourId = :lineHourId AND date = :date
        LIMIT 1
    """)
    suspend fun getByLineHourAndDate(lineHourId: Long, date: String): LineHourVariantException?

    @Query("""
        SELECT lineHourId FROM LineHourVariantExceptions
        WHERE type = 1
          AND date = :date
          AND lineHourId IN (:lineHourIds)
    """)
    /**
     * Returns only ids from lineHourIds that have a type 1 row on date; ids without one are left
     * out.
     */
    suspend fun getCancelledLineHourIds(lineHourIds: List<Long>, date: String): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(exceptions: List<LineHourVariantException>)

    @Query("DELETE FROM LineHourVariantExceptions WHERE id NOT IN (:keepIds) AND lineHourId IN (:lineHourIds)")
    suspend fun deleteAbsent(lineHourIds: List<Long>, keepIds: List<Long>)

    @Query("DELETE FROM LineHourVariantExceptions WHERE lineHourId IN (:lineHourIds)")
    suspend fun deleteAllForLineHours(lineHourIds: List<Long>)

    // INSERT primeiro, depois DELETE das exceções que não vieram na lista
    @Transaction
    suspend fun replaceForLineHours(
        lineHourIds: List<Long>,
        exceptions: List<LineHourVariantException>
    ) {
        // An empty id list leaves the table untouched, even when exceptions is not empty.
        if (lineHourIds.isEmpty()) return

        if (exceptions.isEmpty()) {
            deleteAllForLineHours(lineHourIds)
            return
        }

        insertAll(exceptions)

        val keepIds = exceptions.map { it.id }
        // Deletes rows of these line hours whose id is not in the list. For example, stored 1,2,3
        // and incoming 2,3 leaves 2 and 3.
        deleteAbsent(lineHourIds, keepIds)
    }
}
