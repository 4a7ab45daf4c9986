/*
 * Pure JVM test of ScheduledTripSelector over hand-built ScheduledTripLocal rows. Their departure
 * strings cover a time just too early, a tie where one row has a non-zero state, an offset-less
 * time, an unparseable text and a later time.
 */
package com.cyvotix.validador.data.services

import com.cyvotix.validador.data.model.ScheduledTripLocal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class ScheduledTripSelectorTest {
    /**
     * Only the id, the departure string and the state vary between rows, and the state defaults to
     * 0.
     */
    private fun trip(id: Long, at: String, state: Int = 0) =
        ScheduledTripLocal(id, 1, "2026-12-17", 1, null, null, at, null, state)

    @Test
    fun nextIsTheEarliestScheduledDepartureWithinTheTolerance() {
        val trips = listOf(trip(1, "2026-12-17T09:29:00Z"), trip(2, "2026-12-17T09:30:00Z", state = 1),
            trip(3, "2026-12-17T09:30:00Z"), trip(4, "2026-12-17T09:00:00"), trip(5, "amanhã"), trip(6, "2026-12-17T11:00:00Z"))
        // At 10:00 with tolerance 30 the window opens at 09:30. Trip 1 at 09:29 and trip 4 at
        // 09:00 are too early, and trip 2 at 09:30 is skipped for its state 1. That leaves trip 3
        // at 09:30, which is earlier than trip 6 at 11:00.
        assertEquals(3L, ScheduledTripSelector.selectNext(trips, "2026-12-17T10:00:00Z", 30)?.id)
        // an offset-less departure counts as UTC
        assertEquals(4L, ScheduledTripSelector.selectNext(trips, "2026-12-17T09:00:00Z", 0)?.id)
        // One second past the last departure, with no tolerance, nothing is left.
        assertNull(ScheduledTripSelector.selectNext(trips, "2026-12-17T11:00:01Z", 0))
        // An unparseable current time gives null rather than an exception, here with the default
        // tolerance.
        assertNull(ScheduledTripSelector.selectNext(trips, "agora"))
        assertFalse(ScheduledTripSelector.hasUpcoming(emptyList(), "2026-12-17T10:00:00Z"))
    }
}
