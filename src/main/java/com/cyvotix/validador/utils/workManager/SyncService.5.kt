package com.cyvotix.validador.utils.workManager

import android.os.Build
import android.util.Log
import com.cyvotix.validador.data.model.sync.BoardingDenialSyncItem
import com.cyvotix.validador.data.model.sync.ValidatorSyncRequest
import com.cyvotix.validador.data.repository.BoardingDenialRepository
import com.cyvotix.validador.data.repository.ContractConfigurationRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.services.BoardingDenialSyncService
import com.cyvotix.validador.data.services.ContractConfigurationSyncService
import com.cyvotix.validador.data.services.HeartbeatService
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.data.services.VehicleScheduledTripSyncService
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ValidatorKindResolver

/**
 * Runs the sync steps. Each step returns true on success or when there is nothing to do, and logs
 * its failures under TAG.
 */
class SyncService(
    private val tripRepository: TripRepository,
    private val devicePrefs: DevicePreferences,
    private val heartbeatService: HeartbeatService,
    private val contractConfigurationRepository: ContractConfigurationRepository,
    private val contractConfigurationSyncService: ContractConfigurationSyncService,
    private val boardingDenialRepository: BoardingDenialRepository,
    private val boardingDenialSyncService: BoardingDenialSyncService,
    private val journeyRepository: JourneyRepository,
    private val scheduledTripLocalRepository: ScheduledTripLocalRepository,
    private val vehicleScheduledTripSyncService: VehicleScheduledTripSyncService
) {

    companion object {
        private const val TAG = "SyncService"
    }

    private suspend fun syncContractConfigurations(): Boolean {
        return contractConfigurationRepository.syncFrom(
            { contractConfigurationSyncService.fetchAll() },
            {
                // Runs only when the fetched configuration lacks a backend signature; the log says
                // current values are kept.
                Log.w(TAG, "ContractConfiguration sem assinatura do backend; " +
                           "mantendo valores atuais.")
            }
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
        val unsentEvents = boardingDenialRepository.listUnsent(100)
        if (unsentEvents.isNotEmpty()) {
            val items = unsentEvents.map { event ->
                BoardingDenialSyncItem(
                    terminalId = event.androidId,
                    eventId = event.eventUid,
                    occurredUtc = event.occurredUtc,
                    reasonCode = event.reasonCode,
                    passengerRef = event.passengerRef,
                    numberTrip = event.tripId,
                    mobileTripId = event.tripId,
                    mobileTripString = event.mobileTripId,
                    watermarkPassengers = event.watermarkPassageiros,
                    watermarkTickets = event.watermarkBlocos,
                    watermarkConfig = event.watermarkConfig,
                    appVersion = event.appVersion,
                    lastGpsUtc = event.lastSyncUtc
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
            val thresholdUtc = java.time.Instant.now()
                .minus(java.time.Duration.ofDays(30))
                .toString()
            boardingDenialRepository.purgeSentOlderThan(thresholdUtc)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao expurgar BoardingDenials antigos", e)
        }

        // Always true: a failed send only logs, and the fetched events stay unsent so the next
        // cycle's listUnsent picks them up again.
        return true
    }
}
