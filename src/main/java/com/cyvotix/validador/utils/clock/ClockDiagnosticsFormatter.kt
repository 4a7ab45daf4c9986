/*
 * Builds a multi-line diagnostic text comparing the device clock with the server time estimated
 * from a ServerClockSample. With no sample it returns a short prompt to sync; otherwise it derives
 * estimated server time, sample age and skew status, and hands rendering to the private helpers.
 */
package com.cyvotix.validador.utils.clock

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object ClockDiagnosticsFormatter {

    /** Compõe o bloco de diagnóstico a partir de uma amostra e do relógio do aparelho
     *  [deviceWallClockMs]. */
    fun format(
        sample: ServerClockSample?,
        deviceWallClockMs: Long,
        nowElapsedRealtime: Long,
        maxSkewSeconds: Int
    ): String {
        val deviceTxt = formatInstant(deviceWallClockMs)
        if (sample == null) {
            return buildString {
                append("Relógio do aparelho: $deviceTxt\n")
                append("Relógio do servidor: sem medição\n")
                append("Sincronize (ou faça login) para medir o desvio.")
            }
        }

        val serverTxt = formatInstant(ServerClock.estimatedServerEpochMs(sample, deviceWallClockMs))
        val ageSec = ServerClock.ageSeconds(sample, nowElapsedRealtime)
        val offsetSec = sample.offsetMs.toDouble() / 1000.0
        // The absolute offset is compared, so skew in either direction counts; for example,
        // offsetMs -2500 gives 2.5 s, which is above a 2 s limit.
        val status = if (abs(offsetSec) > maxSkewSeconds) "ACIMA do limiar de ${maxSkewSeconds}s — acerte a hora do aparelho"
        else "dentro do limiar de ${maxSkewSeconds}s"

        return buildString {
            append("Relógio do aparelho: $deviceTxt\n")
            append("Relógio do servidor: $serverTxt (estimado)\n")
            append("Desvio: ${formatOffset(sample.offsetMs)} ($status)\n")
            append("Idade da medição: ${formatAge(ageSec)}\n")
            append("Fonte: ${sample.source} · ida-e-volta ${sample.rttMs} ms")
        }
    }

    /** Offset assinado em segundos com 3 casas: "+1.234 s" / "−0.034 s". */
    private fun formatOffset(offsetMs: Long): String {
        // The sign is picked separately and abs is applied, so -34 ms renders as "−0.034 s" with a
        // typographic minus.
        val sign = if (offsetMs < 0L) "−" else "+"
        val seconds = abs(offsetMs) / 1000.0
        return String.format(Locale.getDefault(), "%s%.3f s", sign, seconds)
    }

    private fun formatAge(ageSeconds: Int): String = when {
        ageSeconds < 60 -> "$ageSeconds s"
        // For example, 3725 s falls to the else branch and gives "1 h 2 min".
        ageSeconds < 3600 -> "${ageSeconds / 60} min"
        else -> "${ageSeconds / 3600} h ${(ageSeconds % 3600) / 60} min"
    }

    /**
     * Renders in the device's default time zone and locale.
     */
    private fun formatInstant(epochMs: Long): String =
        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date(epochMs))
}
