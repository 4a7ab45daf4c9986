/*
 * Holds contract configurations. The whole set is replaced at once by replaceAll, whose delete and
 * insert commit together in one transaction. Rows are read by type, or by contract and type
 * together.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.ContractConfiguration
import kotlinx.coroutines.flow.Flow

@Dao
interface ContractConfigurationDao {

    @Query("SELECT * FROM ContractConfiguration")
    fun getAll(): Flow<List<ContractConfiguration>>

    @Query("SELECT * FROM ContractConfiguration WHERE type = :type")
    suspend fun getByType(type: String): List<ContractConfiguration>

    /**
     * No ORDER BY is given, so if several rows share contractId and type, which one is returned is
     * not fixed. Returns null when no row matches.
     */
    @Query("SELECT * FROM ContractConfiguration WHERE contractId = :contractId AND type = :type LIMIT 1")
    suspend fun getByContractAndType(contractId: Int, type: String): ContractConfiguration?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(configs: List<ContractConfiguration>)

    @Query("DELETE FROM ContractConfiguration")
    suspend fun deleteAll()

    @Transaction
    suspend fun replaceAll(configs: List<ContractConfiguration>) {
        deleteAll()

        // An empty list leaves the table empty. It does not keep the old configurations.
        if (configs.isNotEmpty()) {
            insertAll(configs)
        }
    }
}
