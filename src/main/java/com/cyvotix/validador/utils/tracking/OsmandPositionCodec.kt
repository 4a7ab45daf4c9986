package com.cyvotix.validador.utils.tracking

import java.util.Locale

/** Regras puras do protocolo OsmAnd — testáveis sem rede. */
object OsmandPositionCodec {

    /** 1 m/s = 1.943844 nós. */
    fun mpsToKnots(speedMps: Float): Double = speedMps * MPS_TO_KNOTS

    /**
     * Monta a URL GET do OsmAnd Tracker Server.
     * Formato: `<base>/?id=<placa>&timestamp=<s>&lat=<>&lon=<>&speed=<nós>&accuracy=<m>`.
     * `speed` (nós) é omitido se a velocidade for desconhecida (speedMps null).
     */
    fun buildRequestUrl(
        baseUrl: String,
        plate: String,
        fixTimeMillis: Long,
        lat: Double,
        lng: Double,
        speedMps: Float?,
        accuracyMeters: Float,
    ): String {
        // Integer division truncates, so 12_999 ms becomes 12 s.
        val timestampSeconds = fixTimeMillis / 1000
        // Locale.ROOT forces '.' as the decimal separator. Under a pt-BR locale, "%.6f" would
        // produce a comma.
        val latStr = String.format(Locale.ROOT, "%.6f", lat)
        val lngStr = String.format(Locale.ROOT, "%.6f", lng)
        val accStr = String.format(Locale.ROOT, "%.1f", accuracyMeters)

        val params = buildString {
            append("id=").append(plate)
            append("&timestamp=").append(timestampSeconds)
            append("&lat=").append(latStr)
            append("&lon=").append(lngStr)
            if (speedMps != null) {
                // 10 m/s × 1.943844 = 19.44 knots.
                append("&speed=").append(String.format(Locale.ROOT, "%.2f", mpsToKnots(speedMps)))
            }
            append("&accuracy=").append(accStr)
        }

        return baseUrl.trimEnd('/') + "/?" + params
    }

    /**
     * Janela de tempo: aceita o fix só se ao menos [intervalSeconds] se
     * passaram desde o último aceito. `null` no último = ainda nenhum aceito.
     */
    fun shouldAccept(
        lastAcceptedElapsedMillis: Long?,
        nowElapsedMillis: Long,
        intervalSeconds: Int,
    ): Boolean {
        if (lastAcceptedElapsedMillis == null) return true
        // The 1000L keeps the product in Long. An elapsed time exactly equal to the interval is
        // accepted, e.g. 30 s means 30 000 ms.
        return nowElapsedMillis - lastAcceptedElapsedMillis >= intervalSeconds * 1000L
    }

    /** Normaliza a placa: maiúscula, só letras/números. Nula se vazia. */
    fun normalizePlate(raw: String?): String? {
        // "abc-1d23" becomes "ABC1D23". A null input becomes "", which yields null.
        val cleaned = raw.orEmpty().uppercase().filter { it.isLetterOrDigit() }
        return cleaned.ifBlank { null }
    }

    private const val MPS_TO_KNOTS = 1.943844
}
