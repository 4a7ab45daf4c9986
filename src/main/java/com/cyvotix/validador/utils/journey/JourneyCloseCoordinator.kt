/*
 * Decides, after a trip closes, whether the session ends or continues, by checking for an active
 * journey and expiring it when the local date has rolled over.
 */
package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository

class JourneyCloseCoordinator(
    private val journeyRepository: JourneyRepository,
    private val scheduledTripLocalRepository: ScheduledTripLocalRepository
) {
    suspend fun onTripClosed(todayLocalDate: String, nowUtcIso: String): FinishTripOutcome {
        val hadSession = journeyRepository.getActiveJourney() != null
        if (!hadSession) {
            return JourneyFinishTripDecision.outcome(false, false)
        }
        val expired = journeyRepository.expireActiveIfRolledOver(
            todayLocalDate,
            false,
            nowUtcIso
        )
        // Local scheduled trips are cleared only when the journey actually expired.
        if (expired) {
            scheduledTripLocalRepository.clearAll()
        }
        return JourneyFinishTripDecision.outcome(
            true,
            expired
        )
    }
}
