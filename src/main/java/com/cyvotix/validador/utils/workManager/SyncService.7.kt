package com.cyvotix.validador.utils.workManager

import com.cyvotix.validador.data.repository.ContractRepository
import com.cyvotix.validador.data.repository.LineHourRepository
import com.cyvotix.validador.data.repository.LineRepository
import com.cyvotix.validador.data.services.ContractService
import com.cyvotix.validador.data.services.LineHourService
import com.cyvotix.validador.data.services.LineService

/**
 * Runs one incremental sync per entity. Each method reads the local count and last sync, asks the
 * service for changes since a reference, then stores the items and the new reference.
 */
class SyncService(
    private val contractRepository: ContractRepository,
    private val lineRepository: LineRepository,
    private val lineHourRepository: LineHourRepository,
    private val contractService: ContractService,
    private val lineService: LineService,
    private val lineHourService: LineHourService
) {

    // region Sincronização Contracts
    /**
     * Sincroniza os contratos com o backend.
     *
     * @return false se ocorrer uma exceção, true caso contrário
     */
    suspend fun syncContracts(): Boolean {
        return try {
            val localItems = contractRepository.countLocal()
            val lastSync = contractRepository.getLastSync()
            // The reference depends on both the local row count and the stored last sync, so an
            // empty local table can lead to a different request than one that only has an old
            // sync.
            val reference = resolveReference(localItems, lastSync)

            val response = contractService.syncContract(reference)
            // A failed response stores nothing and leaves the last sync unchanged.
            response.onSuccess {
                if(it.items.isNotEmpty()){
                    // salva localmente os contratos recebidos
                    contractRepository.syncContracts(it.items)
                }
                // The reference moves forward even when no items came back. It runs after the
                // items are saved, so if saving throws, the next run asks for the same changes
                // again.
                contractRepository.updateLastSync(it.newReference)
            }

            true
        } catch (e: Exception) {
            false
        }
    }
    // endregion

    // region Sincronização Lines
    /**
     * Sincroniza as linhas com o backend.
     *
     * @return false se ocorrer uma exceção, true caso contrário
     */
    suspend fun syncLines(): Boolean {
        return try {
            val localItems = lineRepository.countLocal()
            val lastSync = lineRepository.getLastSync()
            val reference = resolveReference(localItems, lastSync)

            val response = lineService.syncLine(reference)
            response.onSuccess {
                if(it.items.isNotEmpty())
                    lineRepository.syncLines(it.items)

                lineRepository.updateLastSync(it.newReference)
            }

            true
        } catch (e: Exception) {
            false
        }
    }
    // endregion

    // region Sincronização Line Hours
    /**
     * Sincroniza os horários das linhas com o backend.
     *
     * @return false se ocorrer uma exceção, true caso contrário
     */
    suspend fun syncLineHours(): Boolean {
        return try {
            val localItems = lineHourRepository.countLocal()
            val lastSync = lineHourRepository.getLastSync()
            val reference = resolveReference(localItems, lastSync)

            val response = lineHourService.syncLineHour(reference)
            response.onSuccess {
                if(it.items.isNotEmpty())
                    lineHourRepository.syncLineHours(it.items)

                lineHourRepository.updateLastSync(it.newReference)
            }

            true
        } catch (e: Exception) {
            false
        }
    }
    // endregion
}
