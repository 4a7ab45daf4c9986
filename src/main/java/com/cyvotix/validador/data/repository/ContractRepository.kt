/*
 * Routes contract reads and edits to ContractDao and keeps the contracts' last-sync date in
 * SyncInfoDao. A sync passes a server batch to syncContracts and may then record the date with
 * updateLastSync, but this class does not enforce that order.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.ContractDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.SyncInfo
import kotlinx.coroutines.flow.Flow

// =================================================================
// ===                REPOSITÓRIO DE CONTRATOS                   ===
// =================================================================
class ContractRepository(private val contractDao: ContractDao, private val syncInfoDao: SyncInfoDao) {
    fun getAllContracts(): Flow<List<Contract>> = contractDao.getAllContracts()

    suspend fun insertContract(contract: Contract) { contractDao.insert(contract) }
    suspend fun updateContract(contract: Contract) { contractDao.update(contract) }
    suspend fun deleteContract(contract: Contract) { contractDao.delete(contract) }
    suspend fun getContractById(id: Int): Contract? { return contractDao.getContractById(id) }

    /**
     * Hands the whole batch to the DAO's upsertAll in one call and leaves the last-sync date
     * untouched.
     */
    suspend fun syncContracts(contracts: List<Contract>) { contractDao.upsertAll(contracts) }
    suspend fun countLocal(): Int { return contractDao.countActive() }
    suspend fun getLastSync(): String? { return syncInfoDao.getLastSync("Contracts") }
    /**
     * Stores the date under the key "Contracts", the same key getLastSync reads.
     */
    suspend fun updateLastSync(date: String) { syncInfoDao.insertOrUpdate(SyncInfo("Contracts", date)) }
}
