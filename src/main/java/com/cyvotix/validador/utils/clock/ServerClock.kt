package com.cyvotix.validador.utils.clock

import android.os.SystemClock
import com.cyvotix.validador.utils.DevicePreferences
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Gerencia a calibração do relógio do servidor.
 *
 * Calcula o offset servidor→dispositivo sempre que recebe uma data do servidor
 * e cacheia em prefs.  Valida que o RTT não exceda o limite antes de aceitar
 * a sample.
 *
 * Fórmula: `offset = (serverEpoch + rttHalf) - deviceWallAtReceive`
 * Hora estimada do servidor: `deviceWall + offset`
 */
object ServerClock {

    /**
     * Calcula a amostra de calibração a partir de uma data recebida do servidor.
     *
     * @return [ServerClockSample] se o RTT for válido, null se for negativo ou exceder o limite.
     */
    fun computeSample(
        serverEpochMs: Long,
        requestSentElapsedRealtime: Long,
        responseReceivedElapsedRealtime: Long,
        deviceWallClockAtReceiveMs: Long,
        source: String,
        maxRttMs: Int
    ): ServerClockSample? {
        val rttMs = responseReceivedElapsedRealtime - requestSentElapsedRealtime
        // Zero is accepted. A negative RTT only arises from swapped timestamps. A long RTT is
        // rejected because half of it is the error margin.
        if (rttMs < 0 || rttMs > maxRttMs) return null
        // Assumes the server stamped the time midway through the round trip. Example: server
        // 10000, RTT 400, device 9500 gives 10000 + 200 − 9500 = 700. Odd RTTs lose 1 ms to
        // integer division.
        val offset = serverEpochMs + rttMs / 2 - deviceWallClockAtReceiveMs
        return ServerClockSample(
            offsetMs = offset,
            sampledAtElapsedRealtime = responseReceivedElapsedRealtime,
            rttMs = rttMs,
            source = source
        )
    }

    /**
     * Persiste a amostra de calibração no DevicePreferences.
     *
     * Guarda por HIERARQUIA DE FONTE: uma amostra HTTP_DATE (passiva)
     * nunca sobrescreve um HEARTBEAT (ativo) ainda válido — ela só é aceita
     * quando não houver amostra persistida válida (vazia ou descartada por
     * [current] após reinício do aparelho) ou a nova for ela mesma HEARTBEAT.
     *
     * @return true se a amostra foi persistida.
     */
    fun record(
        prefs: DevicePreferences,
        sample: ServerClockSample?,
        nowElapsedRealtime: Long = SystemClock.elapsedRealtime()
    ): Boolean {
        if (sample == null) return false
        // Any HEARTBEAT that current() still returns blocks passive samples, whatever its age.
        // After a reboot current() returns null, so they are accepted again.
        if (sample.source != ClockOffsetSource.HEARTBEAT &&
            current(prefs, nowElapsedRealtime)?.source == ClockOffsetSource.HEARTBEAT
        ) return false
        // The five writes are separate, so a concurrent current() may read a half-written sample.
        prefs.serverClockOffsetMs = sample.offsetMs
        prefs.serverClockSampledAtElapsedRealtime = sample.sampledAtElapsedRealtime
        prefs.serverClockSampleRttMs = sample.rttMs
        prefs.serverClockSource = sample.source
        prefs.serverClockBootCount = prefs.bootCount
        return true
    }

    /**
     * Recupera a amostra persistida.
     *
     * Retorna null se não houver amostra, se o valor persistido for inválido
     * (offset, sampledAtElapsedRealtime ou fonte ausentes) ou se o aparelho
     * tiver sido reiniciado desde a amostra.
     */
    fun current(
        prefs: DevicePreferences,
        nowElapsedRealtime: Long = SystemClock.elapsedRealtime()
    ): ServerClockSample? {
        val offset = prefs.serverClockOffsetMs ?: return null
        val elapsed = prefs.serverClockSampledAtElapsedRealtime ?: return null
        val source = prefs.serverClockSource ?: return null
        // Reboot detection: elapsedRealtime resets to 0 after reboot, so nowElapsed < elapsed, or
        // a boot count other than the sample's, indicates the sample is stale/invalid.
        if (nowElapsedRealtime < elapsed || prefs.serverClockBootCount != prefs.bootCount) return null
        return ServerClockSample(
            offsetMs = offset,
            sampledAtElapsedRealtime = elapsed,
            rttMs = prefs.serverClockSampleRttMs ?: 0L,
            source = source
        )
    }

    /** Idade da amostra em segundos. */
    fun ageSeconds(
        sample: ServerClockSample,
        nowElapsedRealtime: Long = SystemClock.elapsedRealtime()
    ): Int =
        ((nowElapsedRealtime - sample.sampledAtElapsedRealtime).coerceAtLeast(0L) / 1000L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()

    /**
     * Parseia uma data ISO do servidor para epoch ms.
     *
     * Tenta Instant -> OffsetDateTime -> LocalDateTime (UTC fallback).
     */
    fun parseServerInstantMs(raw: String?): Long? {
        val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            // Order matters: text without an offset fails the first two parsers and reaches the
            // UTC fallback. Catching Throwable also swallows Errors.
            Instant.parse(trimmed).toEpochMilli()
        } catch (_: Throwable) {
            try {
                OffsetDateTime.parse(trimmed).toInstant().toEpochMilli()
            } catch (_: Throwable) {
                try {
                    // Timestamps without a zone are read as UTC.
                    LocalDateTime.parse(trimmed).toInstant(ZoneOffset.UTC).toEpochMilli()
                } catch (_: Throwable) {
                    null
                }
            }
        }
    }

    /**
     * Converte um wall clock do dispositivo para "relógio do servidor estimado".
     */
    fun estimatedServerEpochMs(sample: ServerClockSample, deviceWallClockMs: Long): Long {
        return deviceWallClockMs + sample.offsetMs
    }
}
