/*
 * Stores Line rows. They can be observed as Flows over the whole table or over one contract's
 * lines, and are also read one at a time by id.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.cyvotix.validador.data.model.Line
import kotlinx.coroutines.flow.Flow

@Dao
interface LineDao {

    @Query("SELECT * FROM Lines")
    fun getAllLines(): Flow<List<Line>>

    @Query("SELECT * FROM Lines WHERE contractId = :contractId")
    fun getLinesByContract(contractId: Int): Flow<List<Line>>

    /**
     * REPLACE deletes a conflicting row and inserts the new one, unlike upsertAll, which updates
     * it in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(line: Line)

    @Update
    suspend fun update(line: Line)

    @Delete
    suspend fun delete(line: Line)

    /**
     * Lines whose key already exists are updated in place.
     */
    @Upsert
    suspend fun upsertAll(lines: List<Line>)

    /**
     * Matches on id. Returns null when absent.
     */
    @Query("SELECT * FROM Lines WHERE id = :id LIMIT 1")
    suspend fun getLineById(id: Int): Line?

    @Query("""
        SELECT COUNT(*)
        FROM Lines l
        INNER JOIN Contracts c ON c.id = l.contractId
        WHERE l.isActive = 1 AND c.deleteDate IS NULL
    """)
    /**
     * The inner join drops lines whose contractId has no Contracts row. Lines of contracts with a
     * deleteDate are also skipped, as are lines whose isActive is not 1.
     */
    suspend fun countActiveContractLines(): Int
}
