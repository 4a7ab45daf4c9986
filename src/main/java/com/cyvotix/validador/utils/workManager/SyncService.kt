package com.cyvotix.validador.utils.workManager

import android.os.Build
import android.util.Log
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.local.TokenRenewalManager
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.sync.AutoCloseEventSyncItem
import com.cyvotix.validador.data.model.sync.BoardingDenialSyncItem
import com.cyvotix.validador.data.model.sync.LoadResource
import com.cyvotix.validador.data.model.sync.TripSyncResponse
import com.cyvotix.validador.data.model.sync.ValidatorSyncRequest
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
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.data.services.ServiceVariantSyncService
import com.cyvotix.validador.data.services.TripService
import com.cyvotix.validador.data.services.VehicleScheduledTripSyncService
import com.cyvotix.validador.data.services.VehicleService
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ValidatorKindResolver
import com.cyvotix.validador.utils.clock.ClockSkewSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.Duration
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs sync rounds on its own scope. Each instance keeps at most one periodic job, held in
 * syncJob.
 *
 * One instance per caller, but the reentrancy guard lives in the companion, so concurrent cycles
 * are excluded across every instance in the process.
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
        /** Guarda de processo do ciclo de sync: só um ciclo roda por vez. Não-bloqueante
         *  (compareAndSet): um disparo concorrente é ignorado em vez de enfileirado. */
        private val syncInFlight = AtomicBoolean(false)
    }

    private var syncJob: Job? = null
    // SupervisorJob keeps one failed child from cancelling the scope, so later launches still run.
    // IO suits the network and database work.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Pretty printing only affects the JSON written to the debug log.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    // An empty local table always forces a full download, even when a last-sync stamp exists.
    // Otherwise the saved stamp wins. Without one, the device's initial backup stamp is used, and
    // the full-sync reference is the last fallback.
    private fun resolveReference(localCount: Int, lastSync: String?): String = when {
        localCount == 0 -> FULL_SYNC_REFERENCE
        lastSync != null -> lastSync
        else -> devicePrefs.initialBackup ?: FULL_SYNC_REFERENCE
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
                devicePrefs.lastSyncUtc = DateTimeHelper.getCurrentIsoUtcDateTime()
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

    // Runs the entity syncs concurrently in the given scope and collects their results
    /**
     * Runs the sync steps. Each step returns true on success or when there is nothing to do, and logs
     * its failures under TAG.
     */
    private suspend fun fetchAllResults(): List<Boolean> =
        listOf(
            scope.async { syncPassengers() },
            scope.async {
                // These three run in sequence inside one job, and only the syncLineHours result is
                // reported for it.
                syncContracts()
                syncLines()
                syncLineHours()
            },
            scope.async { syncDrivers() },
            scope.async { syncVehicles() },
            scope.async {
                // In sequence: the first ends by pushing the check-ins, which the second would
                // otherwise delete with a trip whose close the server confirmed.
                syncTripsNotCreated()
                syncUnusedTrips()
            }
        ).awaitAll()

    // ────────────────────────────────────────────────────────────────
    // Pull: InterestPoints (referência de todas as linhas)
    // ────────────────────────────────────────────────────────────────
    private suspend fun syncInterestPoints(): Boolean {
        // One failing line does not stop the loop. The remaining lines still sync, and the method
        // returns false if any fetch failed. With no lines at all it returns true.
        var allOk = true
        // first() takes a single snapshot of the line list, so lines added during this pass wait
        // for the next sync.
        val lines = lineRepository.getAllLines().first()
        for (line in lines) {
            val result = interestPointService.fetchForLine(line.id)
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked just above.
                interestPointRepository.syncForLine(line.id, result.getOrThrow())
            } else {
                allOk = false
                Log.e(
                    "SyncService",
                    "Falha ao sincronizar InterestPoints da linha ${line.id}",
                    result.exceptionOrNull()
                )
            }
        }
        return allOk
    }

    // ────────────────────────────────────────────────────────────────
    // Pull: ServiceVariants
    // ────────────────────────────────────────────────────────────────
    private suspend fun syncServiceVariants(): Boolean {
        var allOk = true
        val lines = lineRepository.getAllLines().first()
        for (line in lines) {
            // This service and its repository key lines by Long, so the id is widened.
            // InterestPoints uses line.id as it stands.
            val result = serviceVariantSyncService.fetchForLine(line.id.toLong())
            if (result.isSuccess) {
                serviceVariantRepository.syncForLine(line.id.toLong(), result.getOrThrow())
            } else {
                allOk = false
                Log.e(
                    "SyncService",
                    "Falha ao sincronizar ServiceVariants da linha ${line.id}",
                    result.exceptionOrNull()
                )
            }
        }
        return allOk
    }

    // ────────────────────────────────────────────────────────────────
    // Pull: LineHourVariantExceptions
    // ────────────────────────────────────────────────────────────────
    // Por linha: os ids das LineHours locais acompanham o sync no repositório.
    // Linhas sem LineHours locais são ignoradas.
    private suspend fun syncLineHourVariantExceptions(): Boolean {
        // A line skipped for having no local LineHours does not count as a failure and leaves
        // allOk true.
        var allOk = true
        val lines = lineRepository.getAllLines().first()
        for (line in lines) {
            val lineHourIds = lineHourRepository.getLineHoursByLine(line.id).first()
                .map { it.id.toLong() }
            if (lineHourIds.isEmpty()) continue // sem LineHours locais, pula a linha
            val result = lineHourVariantExceptionSyncService.fetchForLine(line.id.toLong())
            if (result.isSuccess) {
                // The repository receives the local LineHour ids rather than the line id, so the
                // sync covers only LineHours already stored on the device.
                lineHourVariantExceptionRepository.syncForLine(lineHourIds, result.getOrThrow())
            } else {
                allOk = false
                Log.e(
                    "SyncService",
                    "Falha ao sincronizar LineHourVariantExceptions da linha ${line.id}",
                    result.exceptionOrNull()
                )
            }
        }
        return allOk
    }

    // ────────────────────────────────────────────────────────────────
    // Pull: CompanySettings
    //
    // Busca as configurações efetivas (sem funcionário), grava o snapshot no
    // repositório com o timestamp UTC atual e atualiza o cache de
    // ClockSkewSettings a partir do repositório.
    // ────────────────────────────────────────────────────────────────
    private suspend fun syncCompanySettings(): Boolean {
        val result = companySettingsSyncService.fetchEffectiveSettings(null)
        val error = result.exceptionOrNull()
        if (error != null) {
            Log.e("SyncService", "Falha ao sincronizar CompanySettings", error)
            return false
        }
        // This cannot throw, because a non-null exception already returned false above.
        val settings = result.getOrThrow()
        val nowIso = DateTimeHelper.getCurrentIsoUtcDateTime()
        // The repository must be written before refreshFrom reads it. Otherwise the gate cache
        // would keep the previous settings.
        companySettingsRepository.refresh(settings, nowIso)
        // Cache do gate acompanha a config recém-puxada.
        ClockSkewSettings.refreshFrom(companySettingsRepository)
        // True only after both the repository and the ClockSkewSettings cache have been updated.
        return true
    }

    private suspend fun syncContractConfigurations(): Boolean {
        return contractConfigurationRepository.syncFrom(
            { contractConfigurationSyncService.fetchAll() },
            SyncContractConfigurationsTimestamp
        )
    }

    private suspend fun syncHeartbeat(): Boolean {
        val trip = tripRepository.getCurrentTrip()
        // O pedido de re-alistamento pendente viaja neste heartbeat (true ou ausente).
        val reEnrollRequest = devicePrefs.reEnrollPending.takeIf { it }
        val response = heartbeatService.sendHeartbeat(
            ValidatorSyncRequest(
                DateTimeHelper.getCurrentIsoUtcDateTime(), trip?.mobileTripId, null,
                trip?.lineId, trip?.vehicleId, trip?.driverId,
                devicePrefs.androidId, "2.7.1-lite",
                devicePrefs.assetName, Build.MODEL,
                devicePrefs.watermarkPassageiros,
                devicePrefs.watermarkBlocos,
                devicePrefs.watermarkConfig,
                reEnrollRequest,
                ValidatorKindResolver.resolve(devicePrefs)?.name
            )
        )
        // On failure nothing is written to devicePrefs and the step reports false.
        return response.fold(
            onSuccess = {
                it.applyTo(devicePrefs, reEnrollRequest == true)
                true
            },
            onFailure = { Log.e(TAG, "Falha ao enviar heartbeat", it); false }
        )
    }

    /**
     * Busca a grade prevista do veículo para o dia do negócio e sobrescreve o catálogo local.
     * Em falha, registra o erro e devolve false.
     */
    private suspend fun syncScheduledTrips(): Boolean {
        // No active journey counts as success, and the local catalog is left untouched.
        val journey = journeyRepository.getActiveJourney() ?: return true  // sem jornada ativa: nada a buscar
        // Dia do negócio a partir do horário UTC atual.
        val businessDay = ScheduleVariantResolutionService.toLocalDate(DateTimeHelper.getCurrentIsoUtcDateTime())
        return vehicleScheduledTripSyncService.fetchScheduledTrips(
            journey.vehicleId,
            businessDay
        ).fold(
            onSuccess = { list ->
                val mapped = list.map { it.toLocal(journey.vehicleId, businessDay) }
                scheduledTripLocalRepository.replaceForVehicleDay(
                    journey.vehicleId, businessDay, mapped
                )
                true
            },
            onFailure = { Log.e(TAG, "Falha ao sincronizar viagens previstas do veículo ${journey.vehicleId}", it); false }
        )
    }

    /**
     * Sincroniza eventos de negação de embarque.
     * Envia em lote até 100 eventos não enviados e os marca como enviados em sucesso.
     * Em falha, os registros continuam pendentes para o próximo ciclo.
     */
    private suspend fun syncBoardingDenials(): Boolean {
        // At most 100 events per cycle; any beyond that wait for later cycles.
        val unsentEvents = boardingDenialRepository.listUnsent(BOARDING_DENIAL_SYNC_BATCH_LIMIT)
        if (unsentEvents.isNotEmpty()) {
            val items = unsentEvents.map { event ->
                BoardingDenialSyncItem(
                    androidId = event.androidId,
                    eventUid = event.eventUid,
                    occurredUtc = event.occurredUtc,
                    reasonCode = event.reasonCode,
                    passengerRef = event.passengerRef,
                    tripRef = event.tripId,
                    tripId = event.tripId,
                    mobileTripId = event.mobileTripId,
                    watermarkPassageiros = event.watermarkPassageiros,
                    watermarkBlocos = event.watermarkBlocos,
                    watermarkConfig = event.watermarkConfig,
                    appVersion = event.appVersion,
                    lastSyncUtc = event.lastSyncUtc
                )
            }

            val result = boardingDenialSyncService.syncBoardingDenials(items)

            result.fold(
                onSuccess = {
                    // Marcar enviados.
                    boardingDenialRepository.markSent(
                        unsentEvents.map { it.id },
                        DateTimeHelper.getCurrentIsoUtcDateTime()
                    )
                },
                onFailure = {
                    // Em falha, nada é marcado.
                    Log.e(TAG, "Falha ao sincronizar BoardingDenials", it)
                }
            )
        }

        // Expurga eventos enviados com mais de 30 dias.
        // Uma falha aqui não interrompe a sincronização.
        try {
            // Instant.toString gives an ISO-8601 UTC text; 30 days means 30 × 24 hours before now.
            val thresholdUtc = Instant.now()
                .minus(Duration.ofDays(BOARDING_DENIAL_RETENTION_DAYS))
                .toString()
            boardingDenialRepository.purgeSentOlderThan(thresholdUtc)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao expurgar BoardingDenials antigos", e)
        }

        // Always true: a failed send only logs, and the fetched events stay unsent so the next
        // cycle's listUnsent picks them up again.
        return true
    }

    private suspend fun syncAutoCloseEvents(): Boolean {
        // 1. Push de pendentes (limite 100)
        val pending = autoCloseEventRepository.listUnsent(limit = AUTO_CLOSE_SYNC_BATCH_LIMIT)
        if (pending.isNotEmpty()) {
            val items = pending.map { ev ->
                val tripEntity = tripRepository.getTripById(ev.mobileTripId)
                AutoCloseEventSyncItem(
                    tripId           = tripEntity?.id?.toLong(),
                    mobileTripId     = ev.mobileTripId.toLong(),
                    androidId        = ev.androidId,
                    eventType        = ev.eventType,
                    eventTimeGmt     = ev.eventTimeGmt,
                    latLong          = ev.latLong,
                    accuracy         = ev.accuracy,
                    parameters       = ev.parameters,
                    eventUid         = ev.eventUid
                )
            }
            autoCloseEventSyncService.syncAutoCloseEvents(items)
                .onSuccess {
                    // Only the ids of this batch are marked sent, and only on success; after a
                    // failure they stay unsent and are pushed again on the next run.
                    autoCloseEventRepository.markSent(pending.map { it.id }, DateTimeHelper.getCurrentIsoUtcDateTime())
                }
                .onFailure { Log.e("SyncService", "Falha ao sincronizar AutoCloseEvents", it) }
        }

        // 2. Purge: deleta eventos enviados ha mais de 30 dias
        try {
            // Purge runs even when the push failed; only events already marked sent are passed.
            val threshold = Instant.now()
                .minus(Duration.ofDays(AUTO_CLOSE_RETENTION_DAYS))
                .toString()                      // ISO-8601 UTC
            autoCloseEventRepository.purgeSentOlderThan(threshold)
        } catch (e: Exception) {
            Log.e("SyncService", "Erro ao expurgar AutoCloseEvents antigos", e)
        }

        // Always true: a failed push or purge is only logged.
        return true
    }

    private suspend fun syncPassengers() : Boolean {
        // False only when an exception is thrown; a failed Result from the service still returns
        // true.
        return try {
            val rowCount = passengerRepository.countLocal()
            val localLast = passengerRepository.getLastSync()
            val ref = resolveReference(rowCount, localLast)
            passengerService.syncPassengers(date = ref)
                .onSuccess { resp ->
                    if(resp.items.isNotEmpty()){
                        passengerRepository.syncPassengers(resp.items)
                        biometricRetentionEnforcer.enforce(resp.items)
                    }
                    // The reference advances on every successful response, even one with no items.
                    passengerRepository.updateLastSync(resp.newReference)
                    devicePrefs.watermarkPassageiros = resp.newReference
                }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Runs one incremental sync per entity. Each method reads the local count and last sync, asks the
     * service for changes since a reference, then stores the items and the new reference.
     */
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

    // Syncs drivers, passenger check-ins and vehicles with the remote service and
    // records the last sync point.
   suspend fun syncDrivers(): Boolean {
        return try {
            val countLocal = driverRepository.countLocal()
            val lastRef = driverRepository.getLastSync()

            // The reference depends on both the local row count and the stored sync point.
            val reference = resolveReference(countLocal, lastRef)

            val result = driverService.syncDriver(reference)
            // A failed request is not treated as a sync error
            val response = result.getOrNull() ?: return true

            if (response.items.isNotEmpty()) {
                driverRepository.syncDrivers(response.items)
            }
            // The sync point advances even when no items came back.
            driverRepository.updateLastSync(response.newReference)
            true
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun syncPassengerCheckins(): Boolean {
        return try {
            val localCheckins = passengerCheckinRepository.getAllCheckins().first()

            val checkinsToSend = localCheckins.mapNotNull {checkin ->
                when {
                    checkin.tripId != 0 -> checkin
                    else -> {
                        val trip = tripRepository.getTripById(checkin.mobileTripId)
                        val remoteId = trip?.id
                        // Check-ins recorded before their trip had a remote id are sent with the
                        // remote trip id. Those whose trip still has none are left out and stay
                        // stored locally for a later run.
                        if (trip != null &&remoteId != null) checkin.copy(tripId = remoteId)
                        else null
                    }

                }
            }
            // Nothing is sendable, so the service is not called and the run counts as successful.
            if (checkinsToSend.isEmpty()) {
                return true
            }

            val result = passengerCheckinService.syncPassengerCheckins(false, checkinsToSend)
            // On failure nothing is deleted, so every local check-in is retried.
            result.onFailure {
                it.printStackTrace()
                return false
            }

            val syncedCheckins = result.getOrNull() ?: emptyList()

            // Identificar IDs de checkins locais que foram sincronizados
            val deletableCheckinIds = mutableListOf<Int>()

            syncedCheckins.forEach { syncedCheckin ->
                val matchingCheckin = checkinsToSend.find {
                    // The response carries server ids, so local rows are matched on these four
                    // fields. Only matched rows are deleted, and unmatched ones are sent again
                    // next time.
                    it.passengerId == syncedCheckin.passengerId &&
                            it.mobileTripId == syncedCheckin.mobileTripId &&
                            it.dateTime == syncedCheckin.dateTime &&
                            it.nfcIdentifier == syncedCheckin.nfcIdentifier
                }
                matchingCheckin?.let { localCheckin ->
                    println("🔗 Mapeando: Checkin local ID ${localCheckin.id} → Checkin sincronizado ID ${syncedCheckin.id}")
                    deletableCheckinIds.add(localCheckin.id)

                }
            }
            if (deletableCheckinIds.isNotEmpty()) {
                passengerCheckinRepository.deleteCheckinsByIds(deletableCheckinIds)
            }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun syncVehicles(): Boolean {
        return try {
            val countLocal = vehicleRepository.countLocal()
            val lastRef = vehicleRepository.getLastSync()

            val reference = resolveReference(countLocal, lastRef)

            val result = vehicleService.syncVehicle(reference)
            // A failed request is not treated as a sync error
            val response = result.getOrNull() ?: return true

            if (response.items.isNotEmpty()) {
                vehicleRepository.syncVehicles(response.items)
            }

            // The sync point advances even when no items came back.
            vehicleRepository.updateLastSync(response.newReference)

            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Sincroniza trips que ainda não foram criadas no servidor
     */
     private suspend fun syncTripsNotCreated(): Boolean {
         return try {
             Log.d(TAG, "Buscando trips não criadas...")
             val tripsNotCreated: List<Trip> = tripRepository.getTripsNotCreated()
             Log.d(TAG, "Dados em JSON: ${gson.toJson(tripsNotCreated)}")
 
             if (tripsNotCreated.isNotEmpty()) {

                 // lineHourId -1 é enviado como null
                 val tripsToSend = tripsNotCreated.map { trip ->
                     if (trip.lineHourId == -1) trip.copy(lineHourId = null) else trip
                 }
 
                 val tripResult = tripService.syncTripsNotCreatedSuspend(false, tripsToSend)
 
 
                 // On success, the method returns whatever syncPassengerCheckins returns. On
                 // failure, check-ins are not synced at all in this pass.
                 if (tripResult.isSuccess) {

                     // A successful call with a null body counts as an empty list, so no local
                     // trip changes, but check-ins are still synced.
                     val syncResponses: List<TripSyncResponse> = tripResult.getOrNull() ?: emptyList()
                     Log.d(TAG, "Trips criadas na API: $syncResponses")

                     for (syncResponse in syncResponses) {
                         Log.d(TAG, "Trip retornada: $syncResponse")

                         if (!syncResponse.isAccepted) {
                             // Recusada pelo servidor: apenas salva o motivo na trip local.
                             val reason = syncResponse.refusalReason ?: "sem motivo informado"
                             Log.w(TAG, "Trip ${syncResponse.mobileTripId} RECUSADA pelo servidor: $reason")
                             tripRepository.getTripById(syncResponse.mobileTripId)?.let { refused ->
                                 if (refused.syncRefusalReason != reason) {
                                     tripRepository.updateTrip(refused.copy(syncRefusalReason = reason))
                                 }
                             }
                             continue
                         }

                         // An accepted response without a server id leaves the local trip
                         // unchanged.
                         val serverTripId = syncResponse.id
                         if (serverTripId != null) {
                             val localTrip = tripRepository.getTripById(syncResponse.mobileTripId)
                            
                            // A response whose mobileTripId no longer matches a local trip is
                            // skipped silently.
                            if (localTrip != null) {
                                // Atualizar o tripId do servidor
                                val updatedTrip = localTrip.copy(id = serverTripId)
                                tripRepository.updateTrip(updatedTrip)
                                
                                Log.d(TAG, "Trip ${syncResponse.mobileTripId} atualizada com tripId: $serverTripId")
                            }
                        }
                    }
                    
                    // Sincronizar check-ins de passageiros
                    syncPassengerCheckins()
                } else {
                    Log.e(TAG, "Erro na sincronização de trips não criadas", tripResult.exceptionOrNull())
                    false
                }
            } else {
                // Mesmo se não houver trips não criadas, sincronizar check-ins pendentes
                syncPassengerCheckins()
                // The check-in result is ignored here, so an empty list of pending trips always
                // reports success.
                true
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Erro inesperado na sincronização de trips não criadas", e)
            false
        }
    }
    
    /**
     * Sincroniza trips não utilizadas e deleta localmente as que o servidor confirmou
     */
     private suspend fun syncUnusedTrips(): Boolean {
         // Any exception from the query, the request or the local writes becomes false. Writes
         // done before the failure are kept.
         return try {
             Log.d(TAG, "Buscando trips não utilizadas...")
             val unusedTrips: List<Trip> = tripRepository.getUnusedTrips()
             Log.d(TAG, "Dados em JSON: ${gson.toJson(unusedTrips)}")

             if (unusedTrips.isNotEmpty()) {

                 val result = tripService.syncUnusedTripsSuspend(false, unusedTrips)

                 if (result.isSuccess) {
                     val responses: List<TripSyncResponse> = result.getOrNull() ?: emptyList()
                     Log.d(TAG, "Trips atualizadas na API: ${responses.size}")

                     // Só deleta a trip local quando o servidor confirmou o fechamento;
                     // trips recusadas ficam no banco com o motivo da recusa.
                     for (r in responses) {
                         if (!r.isAccepted) {
                             val reason = r.refusalReason ?: "sem motivo informado"
                             Log.w(TAG, "Trip ${r.mobileTripId} RECUSADA no fechamento, mantida localmente: $reason")
                             tripRepository.getTripById(r.mobileTripId)?.let { refused ->
                                 if (refused.syncRefusalReason != reason) {
                                     tripRepository.updateTrip(refused.copy(syncRefusalReason = reason))
                                 }
                             }
                             continue
                         }
                         // An accepted response whose local trip is already gone is ignored.
                         // Re-sending the same confirmation never fails.
                         tripRepository.getTripById(r.mobileTripId)?.let { localTrip ->
                             tripRepository.deleteTrip(localTrip)
                             Log.d(TAG, "Trip ${r.mobileTripId} deletada localmente")
                         }
                     }

                     // Refused trips do not make the batch fail. The result is true as long as the
                     // call itself succeeded.
                     true
                } else {
                    Log.e(TAG, "Erro na sincronização de trips não utilizadas", result.exceptionOrNull())
                    false
                }
            } else {
                true // Não há trips para sincronizar
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Erro inesperado na sincronização de trips não utilizadas", e)
            false
        }
    }

    
    /**
     * Verifica se deve executar a sincronização
     */
    private fun shouldSync(): Boolean {
        // Só sincroniza com usuário logado e rede disponível.
        return tokenManager.isLoggedIn() && connectivityObserver.isNetworkAvailable()
    }

}
