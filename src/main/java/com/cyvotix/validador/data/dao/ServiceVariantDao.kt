/*
 * Room access to service variants by line, with a transactional replace that syncs one line's
 * variants with an incoming list. It inserts first and then deletes the ids not in the list.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.ServiceVariant
import kotlinx.coroutines.flow.Flow

@Dao
interface ServiceVariantDao {
    @Query("SELECT * FROM ServiceVariants WHERE lineId = :lineId")
    fun getByLineId(lineId: Long): Flow<List<ServiceVariant>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(variants: List<ServiceVariant>)

    @Query("DELETE FROM ServiceVariants WHERE lineId = :lineId AND id NOT IN (:keepIds)")
    suspend fun deleteAbsent(lineId: Long, keepIds: List<Long>)

    @Query("DELETE FROM ServiceVariants WHERE lineId = :lineId")
    suspend fun deleteAllForLine(lineId: Long)

    // INSERT primeiro, depois DELETE das variantes que não vieram na lista
    @Transaction
    suspend fun replaceForLine(lineId: Long, variants: List<ServiceVariant>) {
        // An empty list removes all of the line's variants.
        if (variants.isEmpty()) {
            deleteAllForLine(lineId)
            return
        }

        insertAll(variants)

        val keepIds = variants.map { it.id }
        // For example, stored 4,5,6 and incoming 5,7: 7 is inserted, 5 is rewritten, then 4 and 6
        // are deleted.
        deleteAbsent(lineId, keepIds)
    }

    /**
     * Same rows as getByLineId, read once, with no extra filter applied.
     */
    @Query("SELECT * FROM ServiceVariants WHERE lineId = :lineId")
    suspend fun getActiveByLineIdOnce(lineId: Long): List<ServiceVariant>

    @Query("SELECT * FROM ServiceVariants WHERE id = :id")
    suspend fun getById(id: Long): ServiceVariant?
}
