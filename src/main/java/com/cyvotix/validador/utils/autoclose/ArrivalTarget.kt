package com.cyvotix.validador.utils.autoclose

/**
 * Resultado da resolucao do alvo de chegada de uma viagem: coordenada do terminal,
 * o id do ponto de origem e o caminho que produziu o alvo (`source`).
 */
data class ArrivalTarget(
    val lat: Double,
    val lng: Double,
    val interestPointId: Long,
    val source: String,
) {
    /**
     * These strings are the only values the resolver puts in source. Each one names the path that
     * produced the target.
     */
    companion object {
        /** Terminal da variante vigente via VariantStop marcado CanDisembark (caminho preferido). */
        const val SOURCE_VARIANT_LAST_STOP = "VARIANT_LAST_STOP"

        /** Fallback: ponto nao-auxiliar de maior `order` da linha. */
        const val SOURCE_LINE_FALLBACK = "LINE_FALLBACK_MAX_ORDER"
    }
}
