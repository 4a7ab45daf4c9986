package com.cyvotix.validador.utils.workManager

import android.util.Log
import com.cyvotix.validador.data.model.sync.AutoCloseEventSyncItem
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.PassengerRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.services.AutoCloseEventSyncService
import com.cyvotix.validador.data.services.BiometricRetentionEnforcer
import com.cyvotix.validador.data.services.PassengerService
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import java.time.Duration
import java.time.Instant

class SyncService(
    private val tripRepository: TripRepository,
    private val passengerRepository: PassengerRepository,
    private val passengerService: PassengerService,
    private val autoCloseEventRepository: AutoCloseEventRepository,
    private val autoCloseEventSyncService: AutoCloseEventSyncService,
    private val devicePrefs: DevicePreferences,
    private val biometricRetentionEnforcer: BiometricRetentionEnforcer
) {

    private suspend fun syncAutoCloseEvents(): Boolean {
        // 1. Push de pendentes (limite 100)
        val pending = autoCloseEventRepository.listUnsent(limit = 100)
        if (pending.isNotEmpty()) {
            val items = pending.map { ev ->
                val tripEntity = tripRepository.getTripById(ev.mobileTripId)
                AutoCloseEventSyncItem(
                    tripId           = tripEntity?.id?.toLong(),
                    mobileTripId     = ev.mobileTripId.toLong(),
                    assetIdAndroidId = ev.androidId,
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
                .minus(Duration.ofDays(30))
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
            passengerService.syncPassengers(referencePage = ref)
                .onSuccess { resp ->
                    if(resp.items.isNotEmpty()){
                        passengerRepository.syncPassengers(resp.items)
                        biometricRetentionEnforcer.enforce(resp.items)
                    }
                    // The reference advances on every successful response, even one with no items.
                    passengerRepository.updateLastSync(resp.newReference)
                    devicePrefs.setWatermarkPassageiros(resp.newReference)
                }
            true
        } catch (e: Exception) {
            false
        }
    }

}
