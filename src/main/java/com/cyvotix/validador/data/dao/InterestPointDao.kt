/*
 * Keeps each line's interest points in step with a supplied list. replaceForLine inserts or
 * replaces the given points, then deletes that line's rows whose ids are not in the list, all in
 * one transaction. Reads come either as a Flow or as a one-shot list per line.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.InterestPoint
import kotlinx.coroutines.flow.Flow

@Dao
interface InterestPointDao {

    @Query("SELECT * FROM InterestPoints WHERE lineId = :lineId")
    fun getByLineId(lineId: Int): Flow<List<InterestPoint>>

    @Query("SELECT * FROM InterestPoints WHERE lineId = :lineId")
    suspend fun getByLineIdOnce(lineId: Int): List<InterestPoint>

    @Query("SELECT * FROM InterestPoints WHERE id = :id LIMIT 1")
    suspend fun getById(id: Int): InterestPoint?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(points: List<InterestPoint>)

    @Query("DELETE FROM InterestPoints WHERE lineId = :lineId")
    suspend fun deleteAllForLine(lineId: Int)

    @Query("DELETE FROM InterestPoints WHERE lineId = :lineId AND id NOT IN (:keepIds)")
    suspend fun deleteAbsent(lineId: Int, keepIds: List<Int>)

    // Substitui os pontos da linha pelos informados (limpa locais obsoletos).
    @Transaction
    suspend fun replaceForLine(lineId: Int, points: List<InterestPoint>) {
        // An empty list clears every point of the line.
        if (points.isEmpty()) {
            deleteAllForLine(lineId)
            return
        }
        // Inserting before deleting keeps every listed point. For example, stored ids 1, 2 and 3
        // with new points 2 and 4 leave 2 and 4.
        insertAll(points)
        val keepIds = points.map { it.id }
        // Only rows of this lineId are deleted, so points of other lines are untouched.
        deleteAbsent(lineId, keepIds)
    }
}
