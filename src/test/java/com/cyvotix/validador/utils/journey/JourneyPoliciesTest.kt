/*
 * Checks the journey rules: where the app routes on start, and how the factory dates a journey in
 * São Paulo local time. It also checks what a new trip inherits from an active journey, and how a
 * scheduled trip preselects a line and hour by their position in the lists.
 */
package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.ScheduledTripLocal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JourneyPoliciesTest {
    /**
     * The start is at 02:30 UTC, which is 23:30 of the previous day in São Paulo, three hours
     * behind.
     */
    private val journey = JourneyFactory.build(1, "0067305985", "Marcos", 2, "1002", 7, "Contrato", "2026-12-17T02:30:00Z")

    @Test
    fun routeIsHomeWithAJourneyOrAnOpenTrip() {
        assertEquals(JourneyRoute.HOME, JourneyRouteDecision.route(hasActiveJourney = true, hasOpenTrip = false))
        assertEquals(JourneyRoute.HOME, JourneyRouteDecision.route(hasActiveJourney = false, hasOpenTrip = true))
        assertEquals(JourneyRoute.START_JOURNEY, JourneyRouteDecision.route(hasActiveJourney = false, hasOpenTrip = false))
    }

    @Test
    fun factoryDatesTheJourneyInSaoPaulo() {
        assertEquals(listOf("2026-12-16", "2026-12-16T23:30:00", "ACTIVE"), listOf(journey.localStartDate, journey.startedAtLocal, journey.status))
    }

    @Test
    fun createTripInheritsOnlyFromAnActiveJourney() {
        // The inherited fields are the factory's fourth to seventh arguments, and an ended or
        // missing journey gives nothing to inherit.
        assertEquals(JourneyCreateTripPolicy.Inherited(2, "1002", 7, "Contrato"), JourneyCreateTripPolicy.inherited(journey))
        assertNull(JourneyCreateTripPolicy.inherited(journey.copy(status = "ENDED")))
        assertNull(JourneyCreateTripPolicy.inherited(null))
        assertEquals(false, JourneyCreateTripPolicy.requiresReadinessGate(journey.copy(status = "ENDED")))
    }

    @Test
    fun preselectionFindsTheScheduledLineAndHour() {
        val next = ScheduledTripLocal(1, 2, "2026-12-17", lineId = 3, lineHourId = 341, scheduledDepartureUtc = "2026-12-17T11:00:00Z", state = 0)
        val target = JourneyCreateTripPolicy.preselectTarget(next)!!
        val lines = listOf(1, 3).map { Line(it, "L$it", true, 1, it, null, null, null) }
        // Both lists hold the target id second, so the expected index is 1, and a null id yields
        // -1 for not found.
        val hours = listOf(301, 341).map { LineHour(it, 4, 8, 0, 3, null, null, null) }
        assertEquals(1, JourneyCreateTripPolicy.lineDataIndex(lines, target.lineId))
        assertEquals(1, JourneyCreateTripPolicy.lineHourDataIndex(hours, target.lineHourId))
        assertEquals(-1, JourneyCreateTripPolicy.lineHourDataIndex(hours, null))
        assertNull(JourneyCreateTripPolicy.preselectTarget(null))
    }
}
