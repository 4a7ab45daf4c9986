/*
 * Checks HomeMenuStatePolicy.state as a truth table over its two inputs, whether a journey is
 * active and whether a trip is open. Each case is flattened into the seven button settings in a
 * fixed order.
 */
package com.cyvotix.validador.ui.screens.home

import com.cyvotix.validador.ui.screens.home.HomeMenuStatePolicy.TripButtonMode.OPEN_TRIP
import com.cyvotix.validador.ui.screens.home.HomeMenuStatePolicy.TripButtonMode.RETURN_TO_BOARDING
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeMenuStatePolicyTest {
    /**
     * Order: grade, open trip, trip button mode, change contract, settings, close trip, end
     * journey.
     */
    private fun row(journey: Boolean, trip: Boolean) = HomeMenuStatePolicy.state(journey, trip).run {
        listOf(gradeEnabled, abrirViagemEnabled, tripButtonMode, trocarContratoEnabled, configuracoesEnabled, fecharViagemEnabled, encerrarJornadaEnabled)
    }

    @Test
    fun buttonsFollowJourneyAndOpenTrip() {
        // Grade, open trip and settings stay enabled in all four cases; the trip button mode and
        // close trip follow only the open trip.
        assertEquals(listOf(true, true, OPEN_TRIP, true, true, false, true), row(journey = true, trip = false))
        assertEquals(listOf(true, true, RETURN_TO_BOARDING, false, true, true, false), row(journey = true, trip = true))
        // an open trip without a journey can still be finished, but neither contract nor journey changes
        assertEquals(listOf(true, true, RETURN_TO_BOARDING, false, true, true, false), row(journey = false, trip = true))
        assertEquals(listOf(true, true, OPEN_TRIP, false, true, false, false), row(journey = false, trip = false))
    }
}
