/*
 * Ends the active journey, if there is one, by closing it with the given UTC timestamp and then
 * clearing all locally stored scheduled trips.
 */
package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository

class JourneyEnder(
    private val journeyRepository: JourneyRepository,
    private val scheduledTripLocalRepository: ScheduledTripLocalRepository
) {
    suspend fun endActiveJourney(nowUtcIso: String): Boolean {
        // With no active journey it returns false at once, and scheduled trips are left untouched.
        val active = journeyRepository.getActiveJourney() ?: return false
        journeyRepository.endJourneyManually(
            journeyId = active.id,
            endedAtUtc = nowUtcIso
        )
        scheduledTripLocalRepository.clearAll()
        return true
    }
}
