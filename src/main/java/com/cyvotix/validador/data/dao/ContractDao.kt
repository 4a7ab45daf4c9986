/*
 * Reads and writes Contract rows. getAllContracts emits the whole table again after each change.
 * countActive counts only rows whose deleteDate is null, so rows with a deleteDate stay in the
 * table.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.cyvotix.validador.data.model.Contract
import kotlinx.coroutines.flow.Flow

@Dao
interface ContractDao {

    @Query("SELECT * FROM Contracts")
    fun getAllContracts(): Flow<List<Contract>>

    /**
     * REPLACE deletes a conflicting row and inserts the new one. upsertAll instead updates
     * matching rows in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(contract: Contract)

    @Update
    suspend fun update(contract: Contract)

    @Delete
    suspend fun delete(contract: Contract)

    @Upsert
    suspend fun upsertAll(contracts: List<Contract>)

    /**
     * Returns null when no contract has that id.
     */
    @Query("SELECT * FROM Contracts WHERE id = :id LIMIT 1")
    suspend fun getContractById(id: Int): Contract?

    @Query("SELECT COUNT(*) FROM Contracts WHERE deleteDate IS NULL")
    suspend fun countActive(): Int
}
