package com.cyvotix.validador.utils.clock

import android.os.SystemClock
import android.util.Log
import com.cyvotix.validador.utils.DevicePreferences
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Extrai o header `Date` de cada resposta HTTP e atualiza a calibração do
 * relógio no [DevicePreferences].
 *
 * O header `Date` tem precisão de segundo; uma calibração de fonte
 * `HEARTBEAT` já presente nunca é sobrescrita por esta amostra.
 */
class ServerDateInterceptor(
    private val prefs: DevicePreferences
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Taken before proceed, so the RTT also covers any interceptors further down the chain.
        val sentAt = SystemClock.elapsedRealtime()
        val response = chain.proceed(chain.request())
        val receivedAt = SystemClock.elapsedRealtime()
        // The wall clock is read right after receivedAt so the offset pairs with the receive
        // moment.
        val wallAtReceive = System.currentTimeMillis()

        // Only the sampling is guarded. Errors from proceed still propagate, and sampling failures
        // never block the response.
        try {
            // getDate returns null for a missing or unparseable header, which skips calibration.
            val serverDate = response.headers.getDate(HEADER_DATE)
            if (serverDate != null) {
                val sample = ServerClock.computeSample(
                    serverEpochMs = serverDate.time,
                    requestSentElapsedRealtime = sentAt,
                    responseReceivedElapsedRealtime = receivedAt,
                    deviceWallClockAtReceiveMs = wallAtReceive,
                    source = ClockOffsetSource.HTTP_DATE,
                    maxRttMs = ClockSkewSettings.maxRttMs
                )
                // A false result, meaning the RTT was too long or a HEARTBEAT is kept, is silently
                // ignored.
                ServerClock.record(prefs, sample, receivedAt)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao amostrar o header Date, ignorando: ${e.message}")
        }

        return response
    }

    private companion object {
        const val TAG = "ServerDateInterceptor"
        const val HEADER_DATE = "Date"
    }
}
