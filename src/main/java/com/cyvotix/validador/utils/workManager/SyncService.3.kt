package com.cyvotix.validador.utils.workManager

import android.util.Log
import com.cyvotix.validador.data.local.TokenRenewalManager
import com.cyvotix.validador.data.repository.LoadManifestRepository
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * One instance per caller, but the reentrancy guard lives in the companion, so concurrent cycles
 * are excluded across every instance in the process.
 */
class SyncService(
    private val devicePrefs: DevicePreferences,
    private val tokenRenewalManager: TokenRenewalManager,
    private val loadManifestRepository: LoadManifestRepository,
    private val scope: CoroutineScope
) {
    companion object {
        /** Guarda de processo do ciclo de sync: só um ciclo roda por vez. Não-bloqueante
         *  (compareAndSet): um disparo concorrente é ignorado em vez de enfileirado. */
        private val syncInFlight = AtomicBoolean(false)
    }

    /**
     * Executa um ciclo completo de sincronização.
     *
     * @return false se outro ciclo já estava em andamento; true caso contrário
     */
    private suspend fun syncAllEntities(): Boolean {
        // Trava de reentrância (ver companion): se já há um ciclo em curso, pula.
        if (!syncInFlight.compareAndSet(false, true)) {
            Log.d("SyncService", "Ciclo de sync já em andamento — disparo concorrente ignorado")
            return false
        }
        try {

            // Runs before the version gate, so even a blocked cycle renews the token. If it
            // throws, the outer catch ends the cycle and no heartbeat is sent.
            tokenRenewalManager.ensureFreshDriverToken()

            // Hard gate pós-graça: com o sync bloqueado pela política de versão, pula todo o
            // push/pull deste ciclo e envia só o heartbeat.
            if (devicePrefs.versionSyncBlocked) {
                Log.w("SyncService", "Sync bloqueado por política de versão (hard gate pós-graça); pulando push/pull neste ciclo -- só o heartbeat será enviado")
            } else {
                // Awaited at once, so the fetch finishes before the later steps. An exception from
                // it is rethrown by await, skipping everything after, including setLastSyncUtc and
                // the heartbeat.
                val resultadoFetch = scope.async { fetchAllResults() }
                resultadoFetch.await()

                // Reavalia a completude da carga: se ficaram recursos pendentes, reseta as
                // referências para que o próximo ciclo faça um resync completo.
                try {
                    // A failed Result becomes null here, so the reset is skipped without logging.
                    loadManifestRepository.refreshCompletionState().getOrNull()?.let { state ->
                        if (!state.isComplete) {
                            Log.w("SyncService", "Carga incompleta (${state.pendingResources}); referência resetada para resync completo no próximo ciclo")
                            resetReferencesForFullResync(state.pendingResources)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao reavaliar o gate de completude da carga", e)
                }

                // Each step has its own try so one failing entity does not stop the rest.
                try {
                    syncInterestPoints()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar InterestPoints", e)
                }

                try {
                    syncServiceVariants()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar ServiceVariants", e)
                }

                try {
                    syncLineHourVariantExceptions()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar LineHourVariantExceptions", e)
                }

                try {
                    syncCompanySettings()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar CompanySettings", e)
                }

                try {
                    syncContractConfigurations()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar ContractConfiguration", e)
                }

                try {
                    syncAutoCloseEvents()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar AutoCloseEvents", e)
                }

                try {
                    syncBoardingDenials()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar BoardingDenials", e)
                }

                try {
                    syncScheduledTrips()
                } catch (e: Exception) {
                    Log.e("SyncService", "Erro ao sincronizar viagens previstas do veículo", e)
                }

                // Recorded even if some steps above failed. It is not recorded when sync is
                // blocked or the fetch threw.
                devicePrefs.setLastSyncUtc(DateTimeHelper.getCurrentIsoUtcDateTime())
            }

            // Heartbeat ao final de cada ciclo, mesmo com o sync bloqueado; vem depois do
            // setLastSyncUtc.
            try {
                syncHeartbeat()
            } catch (e: Exception) {
                Log.e("SyncService", "Erro ao enviar heartbeat", e)
            }

        } catch (e: Exception) {
            // Falha fora das etapas individuais: o ciclo é encerrado sem propagar o erro.
        } finally {
            // In finally so the guard is released on every exit. Otherwise later cycles would be
            // skipped for good.
            syncInFlight.set(false)
        }
        // True means the cycle ran, not that it succeeded.
        return true
    }
}
