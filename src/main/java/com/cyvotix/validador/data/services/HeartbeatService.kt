/*
 * Sends a validator heartbeat POST and turns the reply into a HeartbeatOutcome, which the caller
 * then applies to DevicePreferences. sendHeartbeat times the request with elapsedRealtime, parses
 * the body leniently with Gson and derives a server clock sample. A 409 is mapped to an asset-name
 * conflict outcome instead of a failure. sendHeartbeat has no access to preferences, so the caller
 * must call applyTo to persist the result. applyTo always records the clock sample and the
 * conflict flag. Only for an accepted heartbeat does it also clear re-enroll and overwrite
 * watermarks and version policy.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.cyvotix.validador.data.model.sync.HeartbeatCursors
import com.cyvotix.validador.data.model.sync.HeartbeatVersionPolicy
import com.cyvotix.validador.data.model.sync.ValidatorHeartbeatResponse
import com.cyvotix.validador.data.model.sync.ValidatorSyncRequest
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.ValidatorSyncApiService
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.clock.ClockSkewSettings
import com.cyvotix.validador.utils.clock.ServerClock
import com.cyvotix.validador.utils.clock.ServerClockSample
import com.google.gson.Gson

/**
 * Envia o heartbeat do validador: presença + política de versão + watermarks.
 */
class HeartbeatService(private val context: Context) {

    /**
     * With all defaults this describes an accepted heartbeat that carries nothing to store.
     */
    data class HeartbeatOutcome(
        val assetNameInUse: Boolean = false,
        val cursors: HeartbeatCursors? = null,
        val versionPolicy: HeartbeatVersionPolicy? = null,
        val serverClockSample: ServerClockSample? = null
    ) {
        /**
         * Aplica cursores e política de versão só quando o heartbeat foi aceito (não conflitou).
         * Em conflito ([assetNameInUse]=true) os valores salvos ficam como estão.
         */
        fun applyTo(prefs: DevicePreferences, reEnrollWasSent: Boolean) {
            // A amostra de relógio é registrada mesmo em conflito.
            ServerClock.record(prefs, serverClockSample)
            // The flag is written before the early return, so a later accepted heartbeat resets a
            // stored conflict to false.
            prefs.assetNameInUse = assetNameInUse
            if (assetNameInUse) {
                return
            }
            // Heartbeat aceito fecha o ciclo de re-enroll.
            if (reEnrollWasSent) {
                prefs.reEnrollPending = false
            }
            // Each cursor is optional, and a null field keeps its stored watermark. For example,
            // cursors with only blocos set update watermarkBlocos alone.
            cursors?.let {
                it.passageiros?.let { v -> prefs.watermarkPassageiros = v }
                it.blocos?.let { v -> prefs.watermarkBlocos = v }
                it.config?.let { v -> prefs.watermarkConfig = v }
            }
            // All four policy fields are copied together, with no per-field null check like the
            // cursors have.
            versionPolicy?.let {
                prefs.versionBelowSoft = it.belowSoft
                prefs.versionBelowHard = it.belowHard
                prefs.versionSyncBlocked = it.syncBlocked
                prefs.versionGraceExpiresUtc = it.graceExpiresUtc
            }
        }
    }

    /**
     * One Gson instance is reused for every parse made by this service.
     */
    private val gson = Gson()

    suspend fun sendHeartbeat(request: ValidatorSyncRequest): Result<HeartbeatOutcome> {
        return try {
            val apiService = RetrofitClient.getInstance(context).create(ValidatorSyncApiService::class.java)
            // requestSentElapsed/responseReceivedElapsed medem só a duração deste POST.
            val requestSentElapsed = SystemClock.elapsedRealtime()
            val response = apiService.sendHeartbeat(request)
            // The receive time is read in elapsed time and in wall time one after the other, so
            // both describe the same moment.
            val responseReceivedElapsed = SystemClock.elapsedRealtime()
            val responseReceivedWall = System.currentTimeMillis()
            if (response.isSuccessful) {
                // The body is read as a raw string, so a blank or malformed body still gives
                // success, just with null cursors, policy and clock sample.
                val body = response.body()?.string().orEmpty()
                val parsed = parseOrNull(body)
                Result.success(
                    HeartbeatOutcome(
                        cursors = parsed?.cursors,
                        versionPolicy = parsed?.versionPolicy,
                        assetNameInUse = false,
                        // A amostra só sai se o servidor mandar `serverUtcNow`.
                        serverClockSample = sampleClock(parsed?.serverUtcNow, requestSentElapsed, responseReceivedElapsed, responseReceivedWall)
                    )
                )
            } else if (response.code() == 409) {
                // 409 sem `reason` ou com ASSET_NAME_IN_USE: conflito de nome do equipamento.
                val body = response.errorBody()?.string().orEmpty()
                // If the 409 body cannot be parsed, parsed is null and so is reason, which makes
                // it count as a name conflict.
                val parsed = parseOrNull(body)
                val reason = parsed?.reason
                if (reason == null || reason == ASSET_NAME_IN_USE) {
                    Result.success(HeartbeatOutcome(assetNameInUse = true))
                } else {
                    // 409 com `reason` diferente do esperado: falha genérica (não silenciosa).
                    Result.failure(Exception("HTTP 409 inesperado: $reason"))
                }
            } else {
                // Any other status, for example 500, becomes a generic failure with the code in
                // its message.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Calcula a amostra de relógio do servidor. Devolve `null` se `serverUtcNow` estiver ausente
     * ou não puder ser interpretado.
     */
    private fun sampleClock(serverUtcNow: String?, requestSentElapsed: Long, responseReceivedElapsed: Long, responseReceivedWall: Long): ServerClockSample? {
        // A missing or unparseable server time gives a null sample, and applyTo then records that
        // null.
        val serverInstantUtc = ServerClock.parseServerInstantMs(serverUtcNow) ?: return null
        // Both elapsed timestamps come from SystemClock.elapsedRealtime, so their difference is
        // the request's round trip, not affected by wall-clock changes.
        return ServerClock.computeSample(
            serverEpochMs = serverInstantUtc,
            requestSentElapsedRealtime = requestSentElapsed,
            responseReceivedElapsedRealtime = responseReceivedElapsed,
            deviceWallClockAtReceiveMs = responseReceivedWall,
            source = "HEARTBEAT",
            maxRttMs = ClockSkewSettings.maxRttMs
        )
    }

    private fun parseOrNull(body: String): ValidatorHeartbeatResponse? {
        // A blank body skips Gson and is handled like an absent response.
        if (body.isBlank()) return null
        return try {
            gson.fromJson(body, ValidatorHeartbeatResponse::class.java)
        } catch (e: Exception) {
            // A parse error is only logged as a warning, and the caller sees it as a body with no
            // fields.
            Log.w(TAG, "Corpo de heartbeat não parseável, ignorando: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "HeartbeatService"
        /**
         * This is public so the 409 reason in sendHeartbeat and other code can compare against the
         * same value.
         */
        const val ASSET_NAME_IN_USE = "ASSET_NAME_IN_USE"
    }
}
