/*
 * Saves a new journey through the repository, then fires the start callback and returns the record
 * the repository produced.
 */
package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.repository.JourneyRepository

class JourneyStarter(
    private val journeyRepository: JourneyRepository,
    private val onJourneyStarted: () -> Unit
) {
    suspend fun start(journey: Journey): Journey {
        val created = journeyRepository.startJourney(journey)
        onJourneyStarted()
        return created
    }
}
