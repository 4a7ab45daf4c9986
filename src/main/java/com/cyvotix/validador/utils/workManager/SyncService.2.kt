package com.cyvotix.validador.utils.workManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SyncService(
    private val connectivityObserver: ConnectivityObserver,
    private val scope: CoroutineScope

) {
    fun triggerImmediateSync() {
        // Returns before the sync runs; exceptions never reach the caller.
        scope.launch {
            try {
                if (connectivityObserver.isNetworkAvailable()) {
                    syncAllEntities()
                }
            } catch (e: Exception) {
                // Falhas da sincronização imediata são ignoradas
            }
        }
    }

    suspend fun syncOnce(): Boolean =
        if (shouldSync()) {
            syncAllEntities()
            // True means a sync ran, not that it succeeded.
            true
        } else {
            false
        }

    /**
     * Versão suspensa: espera até conseguir sincronizar agora.
     * Se falhar, tenta de novo a cada 250 ms até ter sucesso.
     */
    suspend fun syncNowAwait() {
        if (!connectivityObserver.isNetworkAvailable()) return
        var success = syncAllEntities()
        // Network is checked once above; retries every 250 ms with no limit until sync succeeds.
        while (!success) {
            delay(250)
            success = syncAllEntities()
        }
    }

}
