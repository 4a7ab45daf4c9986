/*
 * Drives automatic trip closing on a Robolectric app, with a fresh process for each test. One test
 * runs end to end through the coordinator and the geolocation watcher service. The others work
 * directly against an AutoCloseService built from the app's own DAOs. Trips are inserted with a
 * start time in the past, and the state row is seeded with a parameter snapshot. Synthetic fixes,
 * placed a set number of metres north of the terminal and carrying their own second counter, are
 * then fed in. Each test checks the phase and the ordered list of event types read back from the
 * database.
 */
package com.cyvotix.validador.utils.autoclose

import android.os.Looper
import com.cyvotix.validador.App
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.model.AutoCloseState
import com.cyvotix.validador.data.model.InterestPoint
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.AutoCloseStateRepository
import com.cyvotix.validador.data.repository.InterestPointRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.utils.location.FixQuality
import com.cyvotix.validador.utils.location.GeolocationWatcherService
import com.cyvotix.validador.utils.location.PositionFix
import com.google.gson.Gson
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Automatic trip closing, from the app's own coordinator down to the events it records. */
@RunWith(RobolectricTestRunner::class)
class AutoCloseTest {
    private lateinit var app: App

    /**
     * Each test starts from a new process, so database rows, started services and the app instance
     * do not carry over between tests.
     */
    @Before fun freshApp() {
        TestHost.freshProcess()
        app = RuntimeEnvironment.getApplication() as App
    }

    /**
     * Reads up to 100 unsent auto-close events, and the tests compare their order with the order
     * the events were raised. Every service built in one test shares this database, so events from
     * all of them appear together, which the young-trip test relies on.
     */
    private fun events() = runBlocking { app.database.autoCloseEventDao().getUnsent(100) }

    /**
     * Inserts an open trip, then returns the id of the trip the DAO now reports as current. The
     * new row must therefore be the current trip.
     */
    private fun openTrip(lineId: Int, variantId: Long?, minutesAgo: Long): Int = runBlocking {
        // Trip age matters: a 5-minute-old trip never reaches arrival in the young-trip test,
        // while 30- and 60-minute-old ones do.
        val start = Instant.now().minus(Duration.ofMinutes(minutesAgo)).toString()
        app.database.tripDao().insert(Trip(0, null, lineId, 101, 1, 1, start, "-22.9068,-43.1729", null, "dev-1", null, null, "CURRENT_FIX", variantId))
        app.database.tripDao().getCurrentTrip()!!.mobileTripId
    }

    @Test fun openedTripWatchesAndRecordsArrivalAtTheRouteEnd() {
        TestHost.useBackend(app)
        TestHost.grantPermissions(app)
        TestHost.logInDriver(app)
        TestHost.online(app)
        assertTrue(TestHost.await { app.syncService.syncOnce() }) // company settings, lines, interest points, variants
        // Variant 1 comes from the sync above, and the comment further down places its last
        // disembark stop at the coordinate the fixes use.
        val trip = openTrip(lineId = 1, variantId = 1, minutesAgo = 30)

        runBlocking { app.autoCloseCoordinator.onTripOpened(trip) }
        // Opening the trip stores an IDLE state whose snapshot carries the synced settings, here
        // with shadow mode on. The trigger therefore records SHADOW_WOULD_CLOSE instead of the
        // COUNTDOWN_PENDING seen in the non-shadow test.
        val state = runBlocking { app.database.autoCloseStateDao().getByTrip(trip) }!!
        assertEquals("IDLE", state.phase)
        assertTrue(state.parametersSnapshot!!.contains("\"shadowMode\":true"))
        // Opening also starts the watcher service, and its intent is taken back from the shadow so
        // the same intent can drive a real service instance.
        val started = shadowOf(app).nextStartedService
        assertEquals(GeolocationWatcherService::class.java.name, started.component!!.className)

        // create and startCommand run the service lifecycle by hand, and the finally block
        // destroys it so the watcher does not outlive the test.
        val watcher = Robolectric.buildService(GeolocationWatcherService::class.java, started).create().startCommand(0, 1)
        try {
            // Stopped at the variant's last disembark stop (Portao Fabrica Norte), a fix every 10 s.
            TestHost.idleUntil {
                // Each round delivers one stopped fix at the stop and advances the main looper 10
                // s, so the dwell passes in virtual time. The loop ends once the would-close event
                // is stored.
                TestHost.deliverFix(watcher.get(), -22.8700, -43.2500)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
                events().any { it.eventType == "SHADOW_WOULD_CLOSE" }
            }
            val recorded = events()
            assertEquals(listOf("ARRIVAL_CANDIDATE", "TRIGGER", "SHADOW_WOULD_CLOSE"), recorded.map { it.eventType })
            assertEquals("{\"trigger\":\"DWELL\"}", recorded[1].parameters)
            // The stored position drops the trailing zeros of the delivered coordinates.
            assertEquals("-22.87,-43.25", recorded[0].latLong)

            // Closing removes the state row and stops the watcher service.
            runBlocking { app.autoCloseCoordinator.onTripClosed(trip) }
            assertNull(runBlocking { app.database.autoCloseStateDao().getByTrip(trip) })
            assertEquals(GeolocationWatcherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        } finally {
            watcher.destroy()
        }
    }

    // ---- rules of the arrival detector (AutoCloseService) and the countdown starter ----

    private val target = -22.8700 to -43.2500

    /**
     * Builds the service by hand, bypassing the coordinator. It first seeds an IDLE state with the
     * parameter snapshot and then calls begin for the trip; only shadow differs between tests. The
     * countdown starter writes to the same event repository, so a non-shadow trigger shows up as a
     * COUNTDOWN_PENDING event.
     */
    private fun service(trip: Int, shadow: Boolean): AutoCloseService = runBlocking {
        val params = AutoCloseParameters(true, shadow, 100, 15, 180, 30, 2)
        val now = Instant.now().toString()
        app.database.autoCloseStateDao().upsert(AutoCloseState(trip, "IDLE", parametersSnapshot = Gson().toJson(params), createdAt = now, updatedAt = now))
        val db = app.database
        val events = AutoCloseEventRepository(db.autoCloseEventDao())
        AutoCloseService(
            AutoCloseStateRepository(db.autoCloseStateDao()), events, TripRepository(db.tripDao()),
            ArrivalTargetResolver(ServiceVariantRepository(db, db.serviceVariantDao(), db.variantVersionDao(), db.variantStopDao()),
                InterestPointRepository(db.interestPointDao())),
            RecordingCountdownStarter(events),
        ).also { it.begin(trip, "dev-1") }
    }

    /** A fix [northMeters] north of the terminal at second [at]; no speed = stopped. */
    private fun fix(northMeters: Double, at: Long, speed: Float? = null, quality: FixQuality = FixQuality.VALID) =
        PositionFix(target.first + northMeters / 111_320, target.second, 5f, speed, System.currentTimeMillis(), at * 1000, quality)

    private fun lineWithTerminal(lineId: Int) = runBlocking {
        app.database.interestPointDao().replaceForLine(lineId, listOf(
            InterestPoint(70, lineId, "Saida", null, null, 1.0, "-22.9068", "-43.1729", false, 100),
            InterestPoint(71, lineId, "Terminal", null, null, 2.0, "-22.8700", "-43.2500", false, 100)))
    }

    @Test fun qualifiedEntryThenDwellRecordsTheCountdown() = runBlocking {
        lineWithTerminal(7)
        val trip = openTrip(lineId = 7, variantId = null, minutesAgo = 60)
        val auto = service(trip, shadow = false)
        auto.onFix(fix(0.0, 0)); auto.onFix(fix(0.0, 4))
        auto.onFix(fix(0.0, 6, quality = FixQuality.DEGRADED)) // an invalid fix restarts the entry count
        auto.onFix(fix(0.0, 8)); auto.onFix(fix(10.0, 12))
        // After the restart, the stopped fixes at 8 s and 12 s (the second one 10 m off) do not
        // yet qualify; the fix at 16 s makes the trip an arrival candidate.
        assertEquals("IDLE", auto.currentPhase())
        auto.onFix(fix(0.0, 16))
        assertEquals("ARRIVAL_CANDIDATE", auto.currentPhase())
        auto.onFix(fix(0.0, 20)); auto.onFix(fix(0.0, 49))
        // The trip is still a candidate at 49 s and is triggered by 50 s, so the dwell trigger
        // fires between these two fixes.
        assertEquals("ARRIVAL_CANDIDATE", auto.currentPhase())
        auto.onFix(fix(0.0, 50))
        auto.onFix(fix(0.0, 200)) // TRIGGERED ignores later fixes
        assertEquals("TRIGGERED", auto.currentPhase())
        val recorded = events()
        // Without shadow mode the trigger goes to the countdown starter, which records
        // COUNTDOWN_PENDING with the trigger in its parameters, and the phase stays TRIGGERED in
        // the database.
        assertEquals(listOf("ARRIVAL_CANDIDATE", "TRIGGER", "COUNTDOWN_PENDING"), recorded.map { it.eventType })
        assertTrue(recorded[2].parameters!!.startsWith("{\"trigger\":\"DWELL\""))
        assertEquals("TRIGGERED", app.database.autoCloseStateDao().getByTrip(trip)!!.phase)
    }

    @Test fun gapFreezesAndQualifiedExitInShadowWouldClose() = runBlocking {
        lineWithTerminal(7)
        val auto = service(openTrip(lineId = 7, variantId = null, minutesAgo = 60), shadow = true)
        // Three fixes within 6 s inside the radius are enough for the candidate phase even with a
        // speed set.
        listOf(0L, 3, 6).forEach { auto.onFix(fix(0.0, it, speed = 5f)) }
        // Two gaps in a row record only one COUNTDOWN_FROZEN, and the next fix at 40 s records
        // COUNTDOWN_RESUMED.
        auto.onGap(); auto.onGap()
        auto.onFix(fix(0.0, 40, speed = 5f))
        auto.onFix(fix(120.0, 42)) // between radius and exit radius: no count
        // Three fixes 300 m out and 2 s apart count as a qualified exit and fire the trigger.
        listOf(44L, 46, 48).forEach { auto.onFix(fix(300.0, it)) }
        assertEquals(listOf("ARRIVAL_CANDIDATE", "COUNTDOWN_FROZEN", "COUNTDOWN_RESUMED", "TRIGGER", "SHADOW_WOULD_CLOSE"),
            events().map { it.eventType })
        assertEquals("{\"trigger\":\"QUALIFIED_EXIT\"}", events()[3].parameters)
        // In shadow mode the phase returns to IDLE after the would-close event, rather than
        // staying TRIGGERED.
        assertEquals("IDLE", auto.currentPhase())
    }

    @Test fun shadowExtendedStayWhileMovingFiresOncePerStay() = runBlocking {
        lineWithTerminal(7)
        val auto = service(openTrip(lineId = 7, variantId = null, minutesAgo = 60), shadow = true)
        (0L..120L step 3).forEach { auto.onFix(fix(0.0, it, speed = 5f)) } // moving inside the radius; extended stay = 90 s
        // Fixes every 3 s for 120 s inside the radius give only one trigger, so the stay does not
        // fire again after the first time.
        assertEquals(listOf("ARRIVAL_CANDIDATE", "TRIGGER", "SHADOW_WOULD_CLOSE"), events().map { it.eventType })
        assertEquals("{\"trigger\":\"EXTENDED_STAY\"}", events()[1].parameters)
    }

    @Test fun noArrivalWithoutTargetOnAYoungTripOrOnDrift() = runBlocking {
        val inert = service(openTrip(lineId = 8, variantId = null, minutesAgo = 60), shadow = false)
        assertEquals("INERT", inert.currentPhase())
        lineWithTerminal(7)
        // On a five-minute-old trip, five stopped fixes over 12 s inside the radius give no
        // candidate, more than the fixes that qualified the 60-minute trip.
        val young = service(openTrip(lineId = 7, variantId = null, minutesAgo = 5), shadow = false)
        listOf(0L, 3, 6, 9, 12).forEach { young.onFix(fix(0.0, it)) }
        young.onFix(fix(300.0, 14)) // left after entering, never qualified
        assertEquals("IDLE", young.currentPhase())
        // Leaving without ever qualifying records DRIFT_DIAGNOSTIC and leaves the phase IDLE.
        assertEquals(listOf("FEATURE_INERT", "DRIFT_DIAGNOSTIC"), events().map { it.eventType })
    }

    @Test fun resumedTripKeepsItsStateAndNoPermissionNoWatcher() = runBlocking {
        lineWithTerminal(7)
        val trip = openTrip(lineId = 7, variantId = null, minutesAgo = 60)
        val snapshot = Gson().toJson(AutoCloseParameters(true, false, 100, 15, 180, 30, 2))
        // Seeds a state in the middle of a stay, as a trip that was already open would have.
        app.database.autoCloseStateDao().upsert(AutoCloseState(trip, "ARRIVAL_CANDIDATE", parametersSnapshot = snapshot, createdAt = "t0", updatedAt = "t0"))
        app.autoCloseCoordinator.onOpenTripResumed(trip)
        // Resuming keeps the stored phase rather than resetting it to IDLE.
        assertEquals("ARRIVAL_CANDIDATE", app.database.autoCloseStateDao().getByTrip(trip)!!.phase)
        // No permissions were granted in this test, so no watcher service is started.
        assertNull(shadowOf(app).nextStartedService)
        app.autoCloseCoordinator.onTripClosed(trip)
    }
}
