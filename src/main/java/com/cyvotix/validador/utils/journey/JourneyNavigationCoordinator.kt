package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.repository.JourneyRepository

class JourneyNavigationCoordinator(
    private val journeyRepository: JourneyRepository
) {
    /**
     * Resolve a rota inicial de acordo com a jornada atual.
     *
     * Regras:
     * - Primeiro pede ao repositório que expire a jornada ativa caso o dia
     *   tenha virado.
     * - Se existe jornada ativa válida, retorna HOME.
     * - Se existe trip aberta (validada), retorna HOME.
     * - Em outros casos, retorna START_JOURNEY.
     */
    suspend fun resolveRoute(
        hasOpenTrip: Boolean,
        todayLocalDate: String,
        nowUtcIso: String
    ): JourneyRoute {
        // This must run before the active-journey lookup. A journey expired here for a day
        // rollover then routes to START_JOURNEY, unless a trip is open.
        journeyRepository.expireActiveIfRolledOver(
            todayLocalDate = todayLocalDate,
            hasOpenTrip = hasOpenTrip,
            endedAtUtc = nowUtcIso
        )

        val hasActiveJourney = journeyRepository.getActiveJourney() != null
        return JourneyRouteDecision.route(
            hasActiveJourney = hasActiveJourney,
            hasOpenTrip = hasOpenTrip
        )
    }
}
