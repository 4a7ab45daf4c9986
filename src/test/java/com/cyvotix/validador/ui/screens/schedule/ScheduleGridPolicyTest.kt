/*
 * Checks that ScheduleGridPolicy.build returns scheduled trips in departure order. It labels each
 * with a state and a next flag from the given next id, the current trip's (line, hour) key, the
 * set of realized keys and the current UTC instant.
 */
package com.cyvotix.validador.ui.screens.schedule

import com.cyvotix.validador.data.model.ScheduledTripLocal
import com.cyvotix.validador.ui.screens.schedule.ScheduleGridPolicy.TripState.EM_CURSO
import com.cyvotix.validador.ui.screens.schedule.ScheduleGridPolicy.TripState.FUTURA
import com.cyvotix.validador.ui.screens.schedule.ScheduleGridPolicy.TripState.PASSADA
import com.cyvotix.validador.ui.screens.schedule.ScheduleGridPolicy.TripState.REALIZADA
import org.junit.Assert.assertEquals
import org.junit.Test

class ScheduleGridPolicyTest {
    /**
     * All trips fall on the same date; only id, line, hour and departure time vary.
     */
    private fun trip(id: Long, line: Long, hour: Long?, at: String) =
        ScheduledTripLocal(id, 1, "2026-12-17", line, hour, null, "2026-12-17T$at:00Z", null, 0)

    @Test
    fun statesAndNextMarkInDepartureOrder() {
        // Given out of order on purpose; trip 3 has no hour, so it can match no (line, hour) key.
        val trips = listOf(trip(4, 1, 142, "21:00"), trip(1, 1, 141, "09:30"), trip(2, 2, 241, "10:00"), trip(3, 1, null, "12:00"))
        // Trip 1 is realized; trip 2 is both realized and current. Trip 3 departs exactly at
        // 12:00, equal to now. Trip 4 departs later.
        val items = ScheduleGridPolicy.build(trips, nextId = 3, currentTripKey = 2L to 241L,
            realizedKeys = setOf(1L to 141L, 2L to 241L), nowUtcIso = "2026-12-17T12:00:00Z")
        assertEquals(listOf(1L, 2L, 3L, 4L), items.map { it.trip.id })
        // in progress wins over realized; a departure equal to now is past
        assertEquals(listOf(REALIZADA, EM_CURSO, PASSADA, FUTURA), items.map { it.state })
        // The next flag follows nextId 3 even though that trip is marked PASSADA.
        assertEquals(listOf(false, false, true, false), items.map { it.isNext })
        // With no nextId, no trip is flagged.
        assertEquals(listOf(false, false, false, false), ScheduleGridPolicy.build(trips, null, null, emptySet(), "2026-12-17T12:00:00Z").map { it.isNext })
    }
}
