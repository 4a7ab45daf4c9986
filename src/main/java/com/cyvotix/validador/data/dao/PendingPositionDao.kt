package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.cyvotix.validador.data.model.PendingPosition

@Dao
interface PendingPositionDao {

    @Insert
    suspend fun insert(position: PendingPosition)

    // Ordem de chegada (id crescente).
    @Query("SELECT * FROM pending_positions ORDER BY id ASC LIMIT :limit")
    suspend fun oldest(limit: Int): List<PendingPosition>

    @Query("SELECT COUNT(*) FROM pending_positions")
    suspend fun count(): Int

    /**
     * An id that is already gone deletes nothing.
     */
    @Query("DELETE FROM pending_positions WHERE id = :id")
    suspend fun deleteById(id: Long)

    // Mantém só as `cap` mais novas e apaga o excedente mais antigo.
    @Query(
        "DELETE FROM pending_positions WHERE id NOT IN " +
            "(SELECT id FROM pending_positions ORDER BY id DESC LIMIT :cap)"
    )
    /**
     * Returns the number of rows deleted. With cap 0 the subquery is empty, so every row is
     * deleted.
     */
    suspend fun trimToCap(cap: Int): Int
}
