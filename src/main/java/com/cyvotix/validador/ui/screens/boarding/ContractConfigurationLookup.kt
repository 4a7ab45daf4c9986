package com.cyvotix.validador.ui.screens.boarding

import com.cyvotix.validador.data.dao.ContractConfigurationDao
import com.cyvotix.validador.data.model.ContractConfiguration

/**
 * Function reference to [ContractConfigurationDao.getByContractAndType],
 * used when enforcing a contract match.
 */
internal class ContractConfigurationLookup(private val dao: ContractConfigurationDao) :
    suspend (Int, String) -> ContractConfiguration? {
    /**
     * Forwards straight to the DAO; null means no configuration exists for this subscription and
     * type pair.
     */
    override suspend fun invoke(contractSubscription: Int, contractType: String): ContractConfiguration? =
        dao.getByContractAndType(contractSubscription, contractType)
}
