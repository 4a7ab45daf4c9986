package com.cyvotix.validador.utils.workManager

import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.local.TokenRenewalManager
import com.cyvotix.validador.data.model.sync.LoadResource
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.BoardingDenialRepository
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.ContractConfigurationRepository
import com.cyvotix.validador.data.repository.ContractRepository
import com.cyvotix.validador.data.repository.DriverRepository
import com.cyvotix.validador.data.repository.InterestPointRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.LineHourRepository
import com.cyvotix.validador.data.repository.LineHourVariantExceptionRepository
import com.cyvotix.validador.data.repository.LineRepository
import com.cyvotix.validador.data.repository.LoadManifestRepository
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import com.cyvotix.validador.data.repository.PassengerRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.repository.VehicleRepository
import com.cyvotix.validador.data.services.AutoCloseEventSyncService
import com.cyvotix.validador.data.services.BiometricRetentionEnforcer
import com.cyvotix.validador.data.services.BoardingDenialSyncService
import com.cyvotix.validador.data.services.CompanySettingsSyncService
import com.cyvotix.validador.data.services.ContractConfigurationSyncService
import com.cyvotix.validador.data.services.ContractService
import com.cyvotix.validador.data.services.DriverService
import com.cyvotix.validador.data.services.HeartbeatService
import com.cyvotix.validador.data.services.InterestPointService
import com.cyvotix.validador.data.services.LineHourService
import com.cyvotix.validador.data.services.LineHourVariantExceptionSyncService
import com.cyvotix.validador.data.services.LineService
import com.cyvotix.validador.data.services.PassengerCheckinService
import com.cyvotix.validador.data.services.PassengerService
import com.cyvotix.validador.data.services.ServiceVariantSyncService
import com.cyvotix.validador.data.services.TripService
import com.cyvotix.validador.data.services.VehicleScheduledTripSyncService
import com.cyvotix.validador.data.services.VehicleService
import com.cyvotix.validador.utils.DevicePreferences
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs sync rounds on its own scope. Each instance keeps at most one periodic job, held in
 * syncJob.
 */
class SyncService(
    private val passengerRepository: PassengerRepository,
    private val contractRepository: ContractRepository,
    private val lineRepository: LineRepository,
    private val lineHourRepository: LineHourRepository,
    private val driverRepository: DriverRepository,
    private val vehicleRepository: VehicleRepository,
    private val tripRepository: TripRepository,
    private val passengerCheckinRepository: PassengerCheckinRepository,
    private val passengerService: PassengerService,
    private val contractService: ContractService,
    private val lineService: LineService,
    private val lineHourService: LineHourService,
    private val driverService: DriverService,
    private val vehicleService: VehicleService,
    private val tripService: TripService,
    private val passengerCheckinService: PassengerCheckinService,
    private val connectivityObserver: ConnectivityObserver,
    private val tokenManager: TokenManager,
    private val devicePrefs: DevicePreferences,
    private val tokenRenewalManager: TokenRenewalManager,
    private val biometricRetentionEnforcer: BiometricRetentionEnforcer,
    private val loadManifestRepository: LoadManifestRepository,
    private val interestPointRepository: InterestPointRepository,
    private val interestPointService: InterestPointService,
    private val companySettingsRepository: CompanySettingsRepository,
    private val companySettingsSyncService: CompanySettingsSyncService,
    private val heartbeatService: HeartbeatService,
    // CONTRATOS
    private val serviceVariantRepository: ServiceVariantRepository,
    private val serviceVariantSyncService: ServiceVariantSyncService,
    private val lineHourVariantExceptionRepository: LineHourVariantExceptionRepository,
    private val lineHourVariantExceptionSyncService: LineHourVariantExceptionSyncService,
    // CONFIGURAÇÕES DE CONTRATO
    private val contractConfigurationRepository: ContractConfigurationRepository,
    private val contractConfigurationSyncService: ContractConfigurationSyncService,
    // AUTO-CLOSE EVENTS
    private val autoCloseEventRepository: AutoCloseEventRepository,
    private val autoCloseEventSyncService: AutoCloseEventSyncService,
    // BOARDING DENIALS
    private val boardingDenialRepository: BoardingDenialRepository,
    private val boardingDenialSyncService: BoardingDenialSyncService,
    // JOURNEY
    private val journeyRepository: JourneyRepository,
    // SCHEDULED TRIP
    private val scheduledTripLocalRepository: ScheduledTripLocalRepository,
    private val vehicleScheduledTripSyncService: VehicleScheduledTripSyncService
) {
    // SYNC_INTERVAL_MS works out to 2 * 60 * 1000 = 120000 ms between rounds.
    companion object {
        private const val TAG = "SyncService"
        // Intervalo de sincronização periódica (em minutos)
        const val SYNC_INTERVAL_MINUTES = 2L
        // Intervalo de sincronização periódica em milissegundos
        const val SYNC_INTERVAL_MS = SYNC_INTERVAL_MINUTES * 60 * 1000L

        // Valor estático para indicar que é uma sincronização completa (que retorna todos os registros)
        private const val FULL_SYNC_REFERENCE = "0001-01-01T00:00:00"
        // Período de retenção dos eventos de auto-fechamento, em dias
        private const val AUTO_CLOSE_RETENTION_DAYS = 30L
        // Limite de eventos de auto-fechamento por lote de sincronização
        private const val AUTO_CLOSE_SYNC_BATCH_LIMIT = 100
        /**
         * Boarding denials use the same 30-day retention and 100-record batch size as auto-close
         * events.
         */
        private const val BOARDING_DENIAL_RETENTION_DAYS = 30L
        private const val BOARDING_DENIAL_SYNC_BATCH_LIMIT = 100

        // Indica, para todo o processo, se há uma sincronização em andamento.
        private val syncInFlight = AtomicBoolean(false)
    }

    private var syncJob: Job? = null
    // SupervisorJob keeps one failed child from cancelling the scope, so later launches still run.
    // IO suits the network and database work.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    // An empty local table always forces a full download, even when a last-sync stamp exists.
    // Otherwise the saved stamp wins. Without one, the device's initial backup stamp is used, and
    // the full-sync reference is the last fallback.
    private fun resolveReference(localCount: Int, lastSync: String?): String = when {
        localCount == 0 -> FULL_SYNC_REFERENCE
        lastSync != null -> lastSync
        else -> devicePrefs.getInitialBackup() ?: FULL_SYNC_REFERENCE
    }

    // Only these six resources have their stamp rewound to FULL_SYNC_REFERENCE. Any other resource
    // in the list keeps its stamp. An empty list changes nothing.
    private suspend fun resetReferencesForFullResync(pending: List<LoadResource>) {
        pending.forEach { resource ->
            when (resource) {
                LoadResource.PASSENGERS -> passengerRepository.updateLastSync(FULL_SYNC_REFERENCE)
                LoadResource.DRIVERS -> driverRepository.updateLastSync(FULL_SYNC_REFERENCE)
                LoadResource.CONTRACTS -> contractRepository.updateLastSync(FULL_SYNC_REFERENCE)
                LoadResource.LINES -> lineRepository.updateLastSync(FULL_SYNC_REFERENCE)
                LoadResource.LINE_HOURS -> lineHourRepository.updateLastSync(FULL_SYNC_REFERENCE)
                LoadResource.VEHICLES -> vehicleRepository.updateLastSync(FULL_SYNC_REFERENCE)
                else -> {}
            }
        }
    }

    /**
     * Inicia a sincronização periódica.
     * A sincronização é executada imediatamente e depois a cada SYNC_INTERVAL_MS.
     */
    fun startPeriodicSync() {
        // Cancels any earlier job first, so repeated starts never leave two loops running.
        stopPeriodicSync() // Evitar múltiplos jobs simultâneos
        syncJob = scope.launch {
            // Returns at once if the job was cancelled before its body began.
            if (!isActive) return@launch
            // The first round runs right away instead of waiting a full interval.
            try {
                if (shouldSync()) {
                    syncAllEntities()
                }
            } catch (_: Exception) {
            }

            // Depois executa a cada SYNC_INTERVAL_MS (2 minutos)
            while (true) {
                // delay throws when the job is cancelled. Because it sits outside the try,
                // cancellation during the wait ends the loop instead of being swallowed.
                delay(SYNC_INTERVAL_MS)
                // Also stops the loop if the job was cancelled after the delay returned.
                if (!isActive) break
                // A failed round is dropped silently, so one error does not stop later rounds.
                try {
                    if (shouldSync()) {
                        syncAllEntities()
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Para a sincronização periódica.
     */
    fun stopPeriodicSync() {
        // cancel only requests a stop. The loop ends at its next suspension point, such as delay.
        syncJob?.cancel()
        // Clearing the reference makes a later stop a no-op and lets start launch a fresh job.
        syncJob = null
    }

}
