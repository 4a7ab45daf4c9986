package com.cyvotix.validador.utils.clock

/**
 * Amostra de calibração do relógio do servidor.
 *
 * @param offsetMs       `serverLiveNow - deviceWallClock` em ms. Somar ao relógio do
 *                       dispositivo para obter a hora do servidor. Pode ser negativo
 *                       (servidor atrasado em relação ao device) ou positivo (à frente).
 * @param sampledAtElapsedRealtime `SystemClock.elapsedRealtime()` no momento da amostra.
 *                       Usado para calcular a idade da calibração sem depender do
 *                       relógio de parede (robusto a ajustes manuais da data/hora).
 * @param rttMs          Tempo de ida-e-volta da requisição que gerou a amostra.
 * @param source         Origem da amostra (heartbeat ou header `Date`).
 */
data class ServerClockSample(
    val offsetMs: Long,
    val sampledAtElapsedRealtime: Long,
    val rttMs: Long,
    val source: String
) {
    /**
     * Clamps instead of wrapping: an offset of 3000000000 ms becomes 2147483647.
     */
    val offsetMsAsInt: Int get() = offsetMs
        .coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())
        .toInt()
}
