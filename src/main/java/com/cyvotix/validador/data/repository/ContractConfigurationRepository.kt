/*
 * Refreshes stored contract configuration from a fetched list. syncFrom runs the fetch and, only
 * on success, maps each DTO to an entity stamped with one shared update time, then hands the whole
 * set to the DAO's replaceAll.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.ContractConfigurationDao
import com.cyvotix.validador.data.model.ContractConfiguration
import com.cyvotix.validador.data.model.sync.ContractConfigurationDto

class ContractConfigurationRepository(
    private val dao: ContractConfigurationDao
) {

    suspend fun refresh(items: List<ContractConfigurationDto>, updatedAtIso: String) {
        val entities = items.map { dto ->
            ContractConfiguration(
                id = dto.id,
                contractId = dto.contractId,
                type = dto.type,
                value = dto.value,
                area = dto.area,
                updatedAt = updatedAtIso
            )
        }
        dao.replaceAll(entities)
    }

    suspend fun syncFrom(
        fetch: suspend () -> Result<List<ContractConfigurationDto>>,
        nowIso: () -> String
    ): Boolean {
        val response = fetch()
        // On failure the stored rows stay untouched and false is returned, and the exception is
        // not rethrown.
        if (response.isFailure) return false
        val payload = response.getOrThrow()
        refresh(payload, nowIso())
        return true
    }
}
