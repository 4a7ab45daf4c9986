/*
 * Gives Room access to the stop list of each variant version. It reads one version's stops in
 * route order, and it replaces the stops of several versions inside one transaction, so the delete
 * and the reinsert commit together.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.VariantStop

@Dao
interface VariantStopDao {
    // Paradas da versão, em ordem de percurso
    @Query("SELECT * FROM VariantStops WHERE variantVersionId = :variantVersionId ORDER BY `order` ASC")
    suspend fun getByVariantVersionId(variantVersionId: Long): List<VariantStop>

    /**
     * REPLACE means a stop whose primary key already exists is deleted and written again. This
     * also applies to stops of versions that were not in the id list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(stops: List<VariantStop>)

    @Query("DELETE FROM VariantStops WHERE variantVersionId IN (:variantVersionIds)")
    suspend fun deleteAllForVersions(variantVersionIds: List<Long>)

    // Substitui as paradas das versões informadas (limpa antes de reinserir)
    @Transaction
    suspend fun replaceForVersions(variantVersionIds: List<Long>, stops: List<VariantStop>) {
        // An empty id list skips the delete, so nothing is removed. An empty stop list turns the
        // call into a plain clear of the given versions.
        if (variantVersionIds.isNotEmpty()) deleteAllForVersions(variantVersionIds)
        if (stops.isNotEmpty()) insertAll(stops)
    }
}
