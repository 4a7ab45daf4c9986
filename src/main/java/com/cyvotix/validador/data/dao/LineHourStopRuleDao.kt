package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.LineHourStopRule

@Dao
interface LineHourStopRuleDao {

    // Regras do horario da linha, em ordem
    @Query("SELECT * FROM LineHourStopRules WHERE lineHourId = :lineHourId")
    suspend fun getByLineHourId(lineHourId: Long): List<LineHourStopRule>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rules: List<LineHourStopRule>)

    /**
     * Deletion is keyed by stop, so rules for these stops under every line hour are removed.
     */
    @Query("DELETE FROM LineHourStopRules WHERE variantStopId IN (:variantStopIds)")
    suspend fun deleteAllForStops(variantStopIds: List<Long>)

    // Substitui o conjunto de regras das paradas informadas (limpa antes de reinserir)
    @Transaction
    suspend fun replaceForStops(variantStopIds: List<Long>, rules: List<LineHourStopRule>) {
        // An empty stop list deletes nothing, so rules are then only added or replaced by key.
        if (variantStopIds.isNotEmpty()) deleteAllForStops(variantStopIds)
        // With no rules, the given stops end up with none. Both steps commit together.
        if (rules.isNotEmpty()) insertAll(rules)
    }

    // Total de regras
    @Query("SELECT COUNT(*) FROM LineHourStopRules")
    suspend fun count(): Int
}
