/*
 * Groups string constants for the auto-close events, each value identical to its constant's name,
 * so a stored string maps back to its constant by name.
 */
package com.cyvotix.validador.utils.autoclose

object AutoCloseEventTypes {
    const val SHADOW_WOULD_CLOSE = "SHADOW_WOULD_CLOSE"

    const val ARRIVAL_CANDIDATE = "ARRIVAL_CANDIDATE"
    const val COUNTDOWN_PENDING = "COUNTDOWN_PENDING"
    const val COUNTDOWN_FROZEN = "COUNTDOWN_FROZEN"
    const val COUNTDOWN_RESUMED = "COUNTDOWN_RESUMED"
    const val TRIGGER = "TRIGGER"

    const val FEATURE_INERT = "FEATURE_INERT"
    const val DRIFT_DIAGNOSTIC = "DRIFT_DIAGNOSTIC"

    /**
     * The nested object keeps the three trigger kinds apart from the top-level constants, so they
     * are referenced as AutoCloseEventTypes.Trigger.DWELL and so on.
     */
    object Trigger {
        const val DWELL = "DWELL"
        const val QUALIFIED_EXIT = "QUALIFIED_EXIT"
        const val EXTENDED_STAY = "EXTENDED_STAY"
    }
}
