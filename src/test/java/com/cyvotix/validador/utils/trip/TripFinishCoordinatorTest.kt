/*
 * Runs the trip-finish coordinator over a fresh app database with the real trip, journey and
 * schedule repositories. Sync and the notice callback are replaced by counters, and each sync
 * phase is bounded by a 200 ms timeout. The outcomes are that a same-day finish closes the trip
 * and keeps the session, that a finish after the local day has rolled over ends the journey even
 * when sync never returns, and that with no journey or trip it logs out without syncing.
 */
package com.cyvotix.validador.utils.trip

import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.model.ScheduledTripLocal
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.utils.journey.FinishTripOutcome.KEEP_SESSION
import com.cyvotix.validador.utils.journey.FinishTripOutcome.LOGOUT
import com.cyvotix.validador.utils.journey.JourneyCloseCoordinator
import com.cyvotix.validador.utils.journey.JourneyFactory
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The outcomes of finishing a trip, over the app's database. */
@RunWith(RobolectricTestRunner::class)
class TripFinishCoordinatorTest {
    private lateinit var db: AppDatabase
    private val noticed = mutableListOf<Int>()
    /**
     * Counts calls to the default `syncNow`. `noticed` records the values passed to the notice
     * callback.
     */
    private var syncs = 0

    @Before
    fun freshDatabase() {
        // Reset before the database is opened, so each test gets its own empty database instead of
        // a cached one.
        TestHost.freshProcess()
        db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
    }

    /**
     * `syncPhaseTimeoutMs` bounds every wait on `syncNow`, which is how a sync that never returns
     * still lets `finish` reach its outcome.
     */
    private fun coordinator(syncNow: suspend () -> Unit = { syncs++ }) = TripFinishCoordinator(
        TripRepository(db.tripDao()),
        JourneyCloseCoordinator(JourneyRepository(db.journeyDao()), ScheduledTripLocalRepository(db.scheduledTripLocalDao())),
        syncNow, { noticed += it }, syncPhaseTimeoutMs = 200
    )

    private suspend fun journeyStartedAt(utc: String) =
        JourneyRepository(db.journeyDao()).startJourney(JourneyFactory.build(1, null, null, 1, null, 1, null, utc))

    /**
     * Inserts an open trip, with no end time, for the coordinator to find as the current trip.
     */
    private suspend fun openTrip() = TripRepository(db.tripDao())
        .insertTrip(Trip(0, null, 1, 141, 1, 1, "2026-12-17T10:00:00Z", null, null, null, null, null))

    @Test
    fun sameDayClosesTheTripAndKeepsTheSession() = runBlocking {
        journeyStartedAt("2026-12-17T09:00:00Z"); openTrip()
        // The journey started on the same UTC day as the given local date, so the outcome is
        // KEEP_SESSION.
        assertEquals(KEEP_SESSION, coordinator().finish("2026-12-17T11:00:00Z", "-22.9,-43.2", "2026-12-17T11:00:05Z", "2026-12-17"))
        val t = db.tripDao().getTripById(1)!!
        // The trip takes the given end time and location and is marked MANUAL.
        assertEquals(listOf("2026-12-17T11:00:00Z", "-22.9,-43.2", "MANUAL"), listOf(t.endTripGmt, t.endLocation, t.closedBy))
        // Sync ran twice and one notice carried the value 1.
        assertEquals(2 to listOf(1), syncs to noticed)
    }

    @Test
    fun rolledOverDayExpiresTheJourneyEvenWhenSyncHangs() = runBlocking {
        // The journey started on the day before the local date passed to `finish`, and that
        // earlier day has a scheduled trip.
        val j = journeyStartedAt("2026-12-16T12:00:00Z"); openTrip()
        db.scheduledTripLocalDao().upsertAll(listOf(ScheduledTripLocal(1, 1, "2026-12-16", 1, null, null, "2026-12-16T21:00:00Z", null, 0)))
        // `awaitCancellation` never returns, so only the 200 ms timeout lets the finish continue
        // to LOGOUT.
        assertEquals(LOGOUT, coordinator { awaitCancellation() }.finish("2026-12-17T03:10:00Z", null, "2026-12-17T03:10:00Z", "2026-12-17"))
        val ended = db.journeyDao().getById(j.id)!!
        // Ends with reason DAY_ROLLOVER, the earlier day's schedule is cleared and no trip is left
        // open.
        assertEquals(listOf("ENDED", "DAY_ROLLOVER"), listOf(ended.status, ended.endReason))
        assertEquals(emptyList<ScheduledTripLocal>(), db.scheduledTripLocalDao().getByVehicleAndDate(1, "2026-12-16"))
        assertNull(db.tripDao().getCurrentTrip())
    }

    @Test
    fun withoutJourneyOrTripItLogsOutWithoutSyncing() = runBlocking {
        // With nothing to close there is no sync and no notice, and the outcome is LOGOUT.
        assertEquals(LOGOUT, coordinator().finish(null, null, "2026-12-17T11:00:00Z", "2026-12-17"))
        assertEquals(0 to emptyList<Int>(), syncs to noticed)
    }
}
