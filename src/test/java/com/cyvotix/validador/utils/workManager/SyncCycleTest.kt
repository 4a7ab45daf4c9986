/*
 * Runs the app's own sync against a backend test server whose state is read over HTTP from its
 * `_stub/state` endpoint. Each test starts a fresh process with a logged-in driver and a unique
 * Android id, then drives cycles either through `App.onCreate`, through
 * `SyncServiceFactory.create(app)`, or through the worker that WorkManager builds. The tests check
 * pulled tables, pushed trips, check-ins and events, heartbeats and clock source, the completeness
 * gate's rewind, that pulled rows do not disturb dependent rows, and the version block.
 */
package com.cyvotix.validador.utils.workManager

import android.provider.Settings
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cyvotix.validador.App
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.BoardingDenialRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The sync cycle of the app's own SyncService against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncCycleTest {
    private lateinit var app: App
    private lateinit var db: AppDatabase
    private lateinit var prefs: DevicePreferences
    /**
     * Unique per run, so heartbeats and trips from this run can be picked out of the server state
     * by prefix or exact match.
     */
    private val deviceId = "dev${System.nanoTime()}"

    @Before
    fun driverLoggedIn() {
        TestHost.freshProcess()
        app = RuntimeEnvironment.getApplication() as App
        // Set before the preferences and login, because the app's Android id is built from this
        // value (see the regex check further down).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        TestHost.useBackend(app)
        TestHost.online(app)
        prefs = DevicePreferences.getInstance(app)
        db = AppDatabase.getDatabase(app)
        TestHost.logInDriver(app)
    }

    /**
     * Takes the state URL from the base URL by removing the trailing `api` segment.
     */
    private fun stubState(): JsonObject =
        JsonParser.parseString(URL(TestHost.backendUrl.removeSuffix("api") + "_stub/state").readText()).asJsonObject

    /**
     * Skips heartbeats whose `androidId` is JSON null, and counts the rest that start with
     * `deviceId`.
     */
    private fun heartbeats() = stubState().getAsJsonArray("heartbeats")
        .count { it.asJsonObject.get("androidId")?.takeIf { id -> !id.isJsonNull }?.asString?.startsWith(deviceId) == true }

    /** One cycle of [service] (the main looper turns meanwhile: Retrofit answers on it). */
    private fun cycle(service: SyncService) = assertTrue(TestHost.await { service.syncOnce() })

    @Test
    fun appStartCycleMovesDataBothWaysAndTheWorkerRunsTheSame() {
        val now = Instant.now()
        // Seeds what the cycle must push: an active journey, a trip closed just now that began an
        // hour ago, two check-ins under its local id, one auto-close event and one boarding
        // denial. The two events are returned so their uids can be looked up on the server.
        val (closeEvent, denial) = runBlocking {
            JourneyRepository(db.journeyDao()).startJourney(
                Journey(driverId = 1, vehicleId = 1, contractId = 1, startedAtUtc = now.toString(),
                    startedAtLocal = "", localStartDate = "", status = "ACTIVE")
            )
            // Local id 1 with no server id yet, so the cycle has to create the trip on the server
            // and then close it.
            db.tripDao().insert(Trip(1, null, 1, -1, 1, 1, now.minusSeconds(3600).toString(), null, null,
                prefs.androidId, null, now.toString()))
            listOf(1, 2).forEach { p ->
                db.passengerCheckinsDao().insert(PassengerCheckin(passengerId = p, mobileTripId = 1, lineId = 1,
                    tripId = 0, androidId = prefs.androidId!!, nfcIdentifier = "nfc-$p",
                    dateTime = now.minusSeconds(60L * p).toString(), statusId = 1, latLong = null))
            }
            AutoCloseEventRepository(db.autoCloseEventDao()).record(1, prefs.androidId!!, "TRIGGER", now.toString()) to
                BoardingDenialRepository(db.boardingDenialEventDao()).record(prefs.androidId!!, "UNKNOWN_CARD", now.toString())
        }
        // Login sets the clock source from the HTTP Date header.
        assertEquals("HTTP_DATE", prefs.serverClockSource) // the login answer's Date header

        // The process starts (App.onCreate again, now on this test's fresh state): the
        // periodic sync runs its first cycle at once.
        app.syncService.stopPeriodicSync()
        // Periodic sync was stopped first so this second `onCreate` starts one schedule, whose
        // first cycle runs at once.
        app.onCreate()
        // HEARTBEAT is set by the cycle's last step, so this waits for the whole first cycle.
        TestHost.idleUntil(60_000) { prefs.serverClockSource == "HEARTBEAT" } // the cycle's last step
        assertEquals(1, heartbeats())
        // After a reboot (uptime already past the sample's) the heartbeat's sample no longer holds: a Date header is taken again.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 7)
        // With a new boot count, the clock sample taken from the heartbeat no longer holds, so
        // logging in falls back to the Date header.
        TestHost.logInDriver(app)
        assertEquals("HTTP_DATE", prefs.serverClockSource)

        // The app's id is `deviceId` plus a hyphen and eight word characters.
        assertTrue(prefs.androidId!!.matches(Regex("$deviceId-\\w{8}")))
        TestHost.idleUntil { ShadowLog.getLogsForTag("DatabaseCheck").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("DatabaseCheck").none { it.type == android.util.Log.ERROR })
        // Exactly one work entry exists under the unique name, and it is waiting for its next run.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app)
            .getWorkInfosForUniqueWork(SyncManager.UNIQUE_WORK_NAME).get().single().state)

        // Pulled: the catalogs (the load manifest agrees), per-line data, settings and the day's schedule.
        val day = ScheduleVariantResolutionService.toLocalDate(DateTimeHelper.getCurrentIsoUtcDateTime())
        runBlocking {
            assertTrue(prefs.loadComplete)
            assertEquals(5, db.passengerDao().countActive())
            assertTrue(db.interestPointDao().getByLineIdOnce(1).isNotEmpty())
            assertEquals(2, db.serviceVariantDao().getActiveByLineIdOnce(1).size)
            // Checks a line-hour variant exception for line hour 112 on a fixed date that the
            // server provides.
            assertNotNull(db.lineHourVariantExceptionDao().getByLineHourAndDate(112, "2026-12-25"))
            assertEquals("15", db.companySettingDao().getByKey("clock.maxSkewSeconds")?.value)
            assertEquals(2, db.contractConfigurationDao().getByType("boarding.contractRestriction.enforce").size)
            assertEquals(3, db.scheduledTripLocalDao().getByVehicleAndDate(1, day).size)
        }
        // Pushed: the closed trip, created then closed (dropped locally once confirmed), and its check-ins first.
        val state = stubState()
        // `single` fails if the server holds no trip or several for this device.
        val serverTrip = state.getAsJsonObject("trips").entrySet().map { it.value.asJsonObject }
            .single { it.get("androidId").asString == deviceId }
        val serverId = serverTrip.get("id").asInt
        // Both values are compared as strings; `closed` is a JSON boolean, read back as "true".
        assertEquals(listOf(now.toString(), "true"), listOf("endTripGmt", "closed").map { serverTrip.get(it).asString })
        // Both check-ins were re-keyed to the server's trip id.
        assertEquals(2, state.getAsJsonArray("checkins").count { it.asJsonObject.get("tripId").asInt == serverId })
        // ... and the events, the auto-close one under the trip's server id.
        assertEquals(serverId, state.getAsJsonObject("autoCloseEvents").getAsJsonObject(closeEvent.eventUid).get("tripId").asInt)
        assertTrue(state.getAsJsonObject("boardingDenials").has(denial.eventUid))
        runBlocking {
            // After the server confirms them, the trip, its check-ins and the unsent events are
            // all deleted locally.
            assertNull(db.tripDao().getTripById(1))
            assertEquals(0, db.passengerCheckinsDao().countAll())
            assertTrue(db.autoCloseEventDao().getUnsent(10).isEmpty() && db.boardingDenialEventDao().getUnsent(10).isEmpty())
        }
        // Cursors saved from the heartbeat's answer.
        assertNotNull(prefs.watermarkBlocos) // the heartbeat's cursors

        // WorkManager builds the worker through App's configuration and it runs the same cycle.
        val executor = Executors.newSingleThreadExecutor()
        // Built by hand with the app's worker factory, so the worker gets its dependencies the way
        // WorkManager would. The progress and foreground updaters return futures that never
        // complete.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, listOf(SyncManager.UNIQUE_WORK_NAME),
            WorkerParameters.RuntimeExtras(), 0, 0, executor, WorkManagerTaskExecutor(executor),
            app.workManagerConfiguration.workerFactory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        val worker = app.workManagerConfiguration.workerFactory.createWorker(app, SyncWorker::class.java.name, params) as SyncWorker
        // A second full cycle, which adds a second heartbeat.
        assertEquals(ListenableWorker.Result.success(), TestHost.await { worker.doWork() })
        assertEquals(2, heartbeats())
    }

    @Test
    fun anEmptiedTableIsPulledInFullAndAShortOneIsRewoundByTheCompletenessGate() {
        val service = SyncServiceFactory.create(app)
        cycle(service)
        val sql = db.openHelper.writableDatabase
        // Row 1 is changed locally but unchanged on the server, row 2 is removed, and the Drivers
        // table is emptied.
        sql.execSQL("UPDATE Passengers SET fullName = ? WHERE id = ?", arrayOf("renamed", 1))
        sql.execSQL("DELETE FROM Passengers WHERE id = ?", arrayOf(2))
        sql.execSQL("DELETE FROM Drivers")

        // The changed row keeps its local value, which shows the Passengers pull was incremental.
        cycle(service) // passengers: incremental from the stamp; drivers: none left, so pulled in full
        runBlocking {
            assertEquals("renamed", db.passengerDao().getPassengerById(1)?.fullName)
            assertEquals(2, db.driverDao().countActive())
            // Passengers is now one row short of what the server holds, so the gate rewinds its
            // stamp to the minimum and marks the load incomplete.
            assertEquals("0001-01-01T00:00:00", db.syncInfoDao().getLastSync("Passengers"))
        }
        assertFalse(prefs.loadComplete)

        // From the rewound stamp every passenger is pulled again, so row 1 gets the server's name
        // back and row 2 returns.
        cycle(service) // the rewound stamp brings every passenger back
        runBlocking {
            assertEquals("Ana Souza", db.passengerDao().getPassengerById(1)?.fullName)
            assertNotNull(db.passengerDao().getPassengerById(2))
        }
        assertTrue(prefs.loadComplete)
    }

    @Test
    fun rowsPulledAgainKeepTheirLinesLineHoursAndFaceTokens() {
        val service = SyncServiceFactory.create(app)
        cycle(service)
        val children = {
            runBlocking { db.lineDao().getLinesByContract(1).first().size to db.lineHourDao().getAllLineHours().first().size }
        }
        // Counts of lines for contract 1 and of line hours, taken after the first full pull.
        val before = children()
        assertTrue(before.first > 0 && before.second > 0)
        // A face token tied to passenger 1, which must survive that passenger being pulled again.
        runBlocking { db.passengerWithFaceTokenDao().insert(PassengerWithFaceToken(passengerId = 1, faceToken = "t", device = "d")) }
        // The contract and passenger rows come again, as they do once changed on the server.
        db.openHelper.writableDatabase.execSQL("UPDATE SyncInfo SET last_sync = ? WHERE table_name IN (?, ?)",
            arrayOf("0001-01-01T00:00:00", "Contracts", "Passengers"))

        // Contract and passenger rows are written again, but the line and line-hour counts and the
        // face token stay as they were.
        cycle(service)
        assertEquals(before, children())
        runBlocking { assertNotNull(db.passengerWithFaceTokenDao().getByPassengerId(1)) }
    }

    @Test
    fun boardingsOnATripClosedBeforeTheNextCycleAllReachTheServer() {
        val service = SyncServiceFactory.create(app)
        val start = Instant.now().minusSeconds(3600)
        runBlocking { db.tripDao().insert(Trip(1, null, 1, -1, 1, 1, start.toString(), null, null, prefs.androidId, null, null)) }
        // The first cycle creates the open trip on the server and stores the server id on local
        // row 1.
        cycle(service) // the open trip is created on the server
        val serverId = runBlocking { db.tripDao().getTripById(1)!!.id!! }
        // Three check-ins on that server trip, then the trip is closed locally before the next
        // cycle.
        runBlocking {
            (1..3).forEach { p ->
                db.passengerCheckinsDao().insert(PassengerCheckin(passengerId = p, mobileTripId = 1, lineId = 1,
                    tripId = serverId, androidId = prefs.androidId!!, nfcIdentifier = "nfc-$p",
                    dateTime = start.plusSeconds(60L * p).toString(), statusId = 1, latLong = null))
            }
            db.tripDao().update(db.tripDao().getTripById(1)!!.copy(endTripGmt = Instant.now().toString()))
        }

        // One cycle must close the trip on the server and push all three check-ins, then drop the
        // local trip.
        cycle(service)
        val state = stubState()
        assertTrue(state.getAsJsonObject("trips").getAsJsonObject("$serverId").get("closed").asBoolean)
        assertEquals(3, state.getAsJsonArray("checkins").count { it.asJsonObject.get("tripId").asInt == serverId })
        runBlocking { assertNull(db.tripDao().getTripById(1)) }
    }

    @Test
    fun aBlockedVersionSendsOnlyTheHeartbeatWhosePolicyThenLiftsTheBlock() {
        // With the block set, the cycle sends the heartbeat and nothing else, so no passengers are
        // pulled.
        prefs.versionSyncBlocked = true
        cycle(SyncServiceFactory.create(app))
        assertEquals(1, heartbeats())
        runBlocking { assertEquals(0, db.passengerDao().countActive()) }
        // The heartbeat answer's version policy clears both the hard block and the soft flag.
        assertFalse(prefs.versionSyncBlocked) // the stand-in's policy: 2.7.1 is above the hard minimum
        assertFalse(prefs.versionBelowSoft)
    }
}
