/*
 * Gives Room access to the dated versions of service variants. It lists one variant's versions by
 * start date and swaps the versions of several variants at once inside a single transaction.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.VariantVersion

@Dao
interface VariantVersionDao {
    /**
     * Rows are sorted by effectiveStart ascending. Versions with the same start date come back in
     * no defined order.
     */
    @Query("SELECT * FROM VariantVersions WHERE serviceVariantId = :serviceVariantId ORDER BY effectiveStart")
    suspend fun getByServiceVariantId(serviceVariantId: Long): List<VariantVersion>

    /**
     * REPLACE overwrites any version whose primary key already exists, even if it belongs to a
     * variant outside the id list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(versions: List<VariantVersion>)

    @Query("DELETE FROM VariantVersions WHERE serviceVariantId IN (:serviceVariantIds)")
    suspend fun deleteAllForVariants(serviceVariantIds: List<Long>)

    // Substitui as versões das variantes informadas (limpa antes de reinserir)
    @Transaction
    suspend fun replaceForVariants(serviceVariantIds: List<Long>, versions: List<VariantVersion>) {
        // The delete runs only when ids are given. If versions is empty, the call just removes the
        // listed variants' versions.
        if (serviceVariantIds.isNotEmpty()) deleteAllForVariants(serviceVariantIds)
        if (versions.isNotEmpty()) insertAll(versions)
    }
}
