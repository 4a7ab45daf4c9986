package com.cyvotix.validador.utils.boarding

import android.content.Context
import android.util.Log
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.repository.BoardingDenialRepository
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import kotlinx.coroutines.CancellationException

/**
 * Ponto único para registrar a negativa de embarque no espelho local.
 *
 * Soft-fail intencional: qualquer falha de persistência aqui é registrada em
 * log e engolida, nunca propaga.
 */
internal object BoardingDenialRecorder {

    private const val TAG = "BoardingDenial"

    /** Registra um evento de negativa. Ids ausentes ficam `null`. */
    suspend fun record(
        context: Context,
        reasonCode: String,
        passengerRef: String?,
        tripId: Long?,
        mobileTripId: Long? = null,
        rawReason: String? = null,
        repository: BoardingDenialRepository = BoardingDenialRepository(
            AppDatabase.getDatabase(context).boardingDenialEventDao(),
        ),
    ) {
        try {
            val prefs = DevicePreferences.getInstance(context)
            // Preserva a causa bruta nas negações que colapsam em OUTRO.
            val refWithRaw =
                if (rawReason != null && reasonCode == BoardingDenialReasonCodes.OUTRO) {
                    "${passengerRef.orEmpty()}|rawReason=$rawReason"
                } else {
                    // Example with OUTRO: ref "123" and raw "X" give "123|rawReason=X", and a null
                    // ref gives "|rawReason=X". For any other code rawReason is dropped.
                    passengerRef
                }
            // Each event stores the device's sync watermarks and last sync time as they were at
            // the moment of the denial.
            repository.record(
                androidId = prefs.androidId.orEmpty(),
                reasonCode = reasonCode,
                occurredUtc = DateTimeHelper.getCurrentIsoUtcDateTime(),
                passengerRef = refWithRaw,
                tripId = tripId,
                mobileTripId = mobileTripId,
                watermarkPassageiros = prefs.watermarkPassageiros,
                watermarkBlocos = prefs.watermarkBlocos,
                watermarkConfig = prefs.watermarkConfig,
                appVersion = "2.7.1-lite",
                lastSyncUtc = prefs.lastSyncUtc,
            )
        } catch (e: CancellationException) {
            throw e // a cancelled caller stops; not a failure
        } catch (e: Exception) {
            // Observação apenas: nunca derruba o embarque nem a UI.
            Log.w(TAG, "Falha ao registrar negação de embarque (não bloqueante): ${e.message}")
        }
    }

}
