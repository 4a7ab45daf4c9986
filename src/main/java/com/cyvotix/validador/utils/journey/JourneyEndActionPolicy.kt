/*
 * Chooses how the end-journey action appears; a missing journey hides it even when a trip is open.
 */
package com.cyvotix.validador.utils.journey

object JourneyEndActionPolicy {
    fun availability(
        hasActiveJourney: Boolean,
        hasOpenTrip: Boolean
    ): EndJourneyAvailability = when {
        !hasActiveJourney -> EndJourneyAvailability.HIDDEN
        hasOpenTrip -> EndJourneyAvailability.BLOCKED_OPEN_TRIP
        else -> EndJourneyAvailability.AVAILABLE
    }
}
