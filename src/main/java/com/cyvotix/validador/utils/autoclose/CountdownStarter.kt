package com.cyvotix.validador.utils.autoclose

import com.cyvotix.validador.utils.location.PositionFix

/**
 * Decisão plugável do que ACONTECE quando a chegada é confirmada. O disparador chama
 * [onArrivalConfirmed] e NÃO depende da implementação concreta.
 */
interface CountdownStarter {
    /**
     * Suspending, so implementations may persist data before control returns to the trigger.
     */
    suspend fun onArrivalConfirmed(
        mobileTripId: Int,
        androidId: String,
        triggerKind: String,
        lastValidFix: PositionFix
    )
}
