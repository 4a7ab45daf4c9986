/*
 * Keeps the session after a trip finishes only when a journey is active and did not expire on
 * close; every other case logs out.
 */
package com.cyvotix.validador.utils.journey

object JourneyFinishTripDecision {
    fun outcome(
        hasActiveJourney: Boolean,
        expiredOnClose: Boolean
    ): FinishTripOutcome {
        if (!hasActiveJourney) return FinishTripOutcome.LOGOUT
        if (expiredOnClose) return FinishTripOutcome.LOGOUT
        return FinishTripOutcome.KEEP_SESSION
    }
}
