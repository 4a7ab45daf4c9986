/*
 * Routes to HOME when a journey is active or a trip is open, and to START_JOURNEY otherwise.
 */
package com.cyvotix.validador.utils.journey

object JourneyRouteDecision {
    fun route(hasActiveJourney: Boolean, hasOpenTrip: Boolean): JourneyRoute =
        if (hasActiveJourney || hasOpenTrip) JourneyRoute.HOME else JourneyRoute.START_JOURNEY
}
