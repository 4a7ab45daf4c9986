package com.cyvotix.validador.utils.location

/**
 * Classifica cada leitura de GPS no momento da captura: não descarta nada,
 * só marca a qualidade do fix.
 * Funcionalidade pura, sem efeito colateral, testável sem rodar no device.
 */
object FixClassifier {

    fun classify(
        accuracyMeters: Float,
        isMock: Boolean,
        onlyCoarsePermissionGranted: Boolean,
        maxAccuracyMeters: Int
    ): FixQuality = when {
        // Checked first, so a mocked fix is MOCK even when it is also coarse or imprecise.
        isMock -> FixQuality.MOCK
        onlyCoarsePermissionGranted -> FixQuality.DEGRADED
        // Strict: 50.0 m against a limit of 50 is still VALID.
        accuracyMeters > maxAccuracyMeters -> FixQuality.DEGRADED
        else -> FixQuality.VALID
    }
}
