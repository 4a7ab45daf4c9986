package com.cyvotix.validador.utils.location

/**
 * Detecta "gap" na sequência de fixes: intervalos sem posição por mais de `gapThresholdSeconds`.
 *
 * A régua do threshold é o relógio monotônico do device (`SystemClock.elapsedRealtime()`), que
 * nunca pula (mesmo em DST/NTP sync), ao contrário de `System.currentTimeMillis()`.
 */
class GapDetector(private val gapThresholdSeconds: Int) {

    private var lastFixElapsedRealtimeMillis: Long? = null
    /**
     * Set after the first report, so one outage gives a single gap event; only the next fix clears
     * it.
     */
    private var gapAlreadyReported: Boolean = false

    fun onFixReceived(elapsedRealtimeMillis: Long) {
        lastFixElapsedRealtimeMillis = elapsedRealtimeMillis
        gapAlreadyReported = false
    }

    /**
     * Verifica se há um gap em andamento sem ainda tê-lo reportado. Deve ser chamado
     * periodicamente durante a espera entre fixes, não só quando um novo fix chega --
     * senão o gap só é detectado quando o sinal volta.
     *
     * `nowElapsedRealtimeMillis` tem que vir da mesma régua do `elapsedRealtimeMillis` do fix
     * (`SystemClock.elapsedRealtime()` no uso real).
     */
    fun checkForGap(nowElapsedRealtimeMillis: Long): Boolean {
        // Before any fix there is no gap, however long the wait.
        val lastFix = lastFixElapsedRealtimeMillis ?: return false
        if (gapAlreadyReported) return false

        // Example: last fix at 10_000 ms, now 41_000 ms gives 31.0 s, above 30, so a gap; exactly
        // 30.0 s is not.
        val gapSeconds = (nowElapsedRealtimeMillis - lastFix) / 1000.0
        return if (gapSeconds > gapThresholdSeconds) {
            gapAlreadyReported = true
            true
        } else false
    }
}
