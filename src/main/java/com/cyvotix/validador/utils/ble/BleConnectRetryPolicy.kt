package com.cyvotix.validador.utils.ble

/**
 * Política pura (sem Android) de tentativas de conexão GATT com o leitor:
 * número de tentativas, atraso antes de cada uma e quando varrer ([shouldScan]).
 */
data class BleConnectRetryPolicy(
    val attempts: Int,
    val baseDelayMs: Long,
) {
    /**
     * At least one attempt always runs, and a negative base would make every later delay negative.
     */
    init {
        require(attempts >= 1) { "attempts precisa ser >= 1 (veio $attempts)" }
        require(baseDelayMs >= 0) { "baseDelayMs não pode ser negativo (veio $baseDelayMs)" }
    }

    /**
     * Deve-se varrer antes de tentar a conexão GATT?
     *
     * - Sem endereço-alvo → varre para conhecer o alvo.
     * - [NO_RESPONSE] ou [NOT_FOUND] na tentativa anterior → varre.
     *
     * Nos demais casos ([FAILED], [CONNECTED]) não varre.
     */
    fun shouldScan(hasTargetAddress: Boolean, previousOutcome: BleConnectOutcome?): Boolean =
        !hasTargetAddress || previousOutcome == BleConnectOutcome.NO_RESPONSE || previousOutcome ==
            BleConnectOutcome.NOT_FOUND

    /**
     * Delay ANTES de cada tentativa conforme o índice (1-based):
     * 1ª = 0 ms, 2ª = [baseDelayMs], 3ª = 2×[baseDelayMs], 4ª = 3×[baseDelayMs].
     */
    fun delayBeforeAttemptMs(attempt: Int): Long =
        if (attempt <= 1) 0L else (attempt - 1) * baseDelayMs

    companion object {
        const val DEFAULT_ATTEMPTS = 4
        const val DEFAULT_BASE_DELAY_MS = 1_000L
        /**
         * The default waits 0, 1000, 2000 and 3000 ms before its four attempts, 6 s in total. The
         * growth is linear, not exponential.
         */
        val DEFAULT = BleConnectRetryPolicy(DEFAULT_ATTEMPTS, DEFAULT_BASE_DELAY_MS)
    }
}
