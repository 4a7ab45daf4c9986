/*
 * Robolectric tests that take the app's Room database from the App instance and check a few DAOs
 * against it. The schema must hold a fixed set of table names. A trip is current while it has no
 * end time, and it stops being counted as not created once it gets a server id. A journey stops
 * being active once it is ended. Passengers are found by card number, and checkins are joined to
 * passenger names. Each test starts from TestHost.freshProcess, so the DAOs all work on the
 * database of that process.
 */
package com.cyvotix.validador.data.local

import com.cyvotix.validador.App
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.JourneyStatus
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.model.Trip
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    @Before
    fun freshDatabase() {
        // Runs before the database is read, so db is the one the App holds after this reset rather
        // than one from an earlier test.
        TestHost.freshProcess()
        db = (RuntimeEnvironment.getApplication() as App).database
    }

    /**
     * Builds a trip with no server id and no end time. The trip test below shows that such a trip
     * is current and is counted as not created.
     */
    private fun trip() =
        Trip(id = null, lineId = 1, lineHourId = 1, vehicleId = 1, driverId = 1, startTripGmt = "2026-12-17T10:00:00Z",
            startLocation = null, otherVehicle = null, androidId = "a", endLocation = null, endTripGmt = null)

    @Test
    fun opensWithTheImplsTwentyFourTables() {
        val tables = mutableListOf<String>()
        // Queries sqlite_master through the raw open helper. That lists every table SQLite holds,
        // including Room's own bookkeeping tables, which is why the check uses containsAll rather
        // than equality.
        db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type='table'").use {
            while (it.moveToNext()) tables += it.getString(0)
        }
        val expected = listOf("Drivers", "Passengers", "PassengersWithFaceToken", "PassengerCheckins", "Trip", "Vehicles",
            "Contracts", "Lines", "LinesHours", "SyncInfo", "InterestPoints", "CompanySettings", "ServiceVariants",
            "VariantVersions", "VariantStops", "LineHourVariantExceptions", "ContractConfiguration", "AutoCloseState",
            "AutoCloseEvent", "BoardingDenialEvent", "Journey", "ScheduledTripLocal", "OfflineBoardingRead", "LineHourStopRules")
        assertTrue(tables.containsAll(expected))
    }

    @Test
    fun tripsAreFoundByLocalIdAndOpenOnesAreCurrent() = runBlocking {
        val dao = db.tripDao()
        dao.insert(trip())
        // The trip was built without a mobileTripId and is read back here to learn the one it got
        // on insert.
        val open = dao.getCurrentTrip()!!
        assertEquals(open, dao.getTripById(open.mobileTripId))
        assertEquals(1, dao.countTripsNotCreated())
        // Gives the trip server id 900 and an end time. It then drops out of both the not-created
        // count and getCurrentTrip, and getUnusedTrips lists exactly this trip.
        dao.update(open.copy(id = 900, endTripGmt = "2026-12-17T11:00:00Z"))
        assertEquals(0, dao.countTripsNotCreated())
        assertNull(dao.getCurrentTrip())
        assertEquals(listOf(open.mobileTripId), dao.getUnusedTrips().map { it.mobileTripId })
    }

    @Test
    fun activeJourneyIsTheOneWrittenAsActive() = runBlocking {
        val dao = db.journeyDao()
        // insert returns the generated row id, which getActiveJourney must echo back.
        val id = dao.insert(Journey(driverId = 1, vehicleId = 2, contractId = 3, startedAtUtc = "u", startedAtLocal = "l",
            localStartDate = "2026-12-17", status = JourneyStatus.ACTIVE))
        assertEquals(id, dao.getActiveJourney()?.id)
        // Ends the journey with reason MANUAL and a UTC time. Afterwards its status reads ENDED
        // and no journey is active.
        dao.endJourney(id, "MANUAL", "2026-12-17T12:00:00Z")
        assertEquals(JourneyStatus.ENDED, dao.getById(id)?.status)
        assertNull(dao.getActiveJourney())
    }

    @Test
    fun passengerByCardAndPendingCheckinsAndManifestCounts() = runBlocking {
        // Passenger 8 carries a value in the thirteenth argument, which the biometric test fills
        // as the deletion stamp. countActive therefore counts one of the two inserted passengers.
        db.passengerDao().insert(Passenger(7, "Ana", null, null, null, "CARD7", null, null, 1, null, null, null, null, false))
        db.passengerDao().insert(Passenger(8, "Bia", null, null, null, "CARD8", null, null, 1, null, null, null, "2026-01-01", false))
        assertEquals(7, db.passengerDao().getByNfcIdentifier("CARD7")?.id)
        assertEquals(1, db.passengerDao().countActive())
        db.tripDao().insert(trip())
        val t = db.tripDao().getCurrentTrip()!!
        // The checkin points at the local trip through its mobileTripId and uses tripId 0.
        // getTripCheckinRows joins it to passenger 7, so the single row carries that passenger's
        // name.
        db.passengerCheckinsDao().insert(PassengerCheckin(passengerId = 7, mobileTripId = t.mobileTripId, lineId = 1, tripId = 0,
            androidId = "a", nfcIdentifier = "CARD7", dateTime = "d", statusId = 1, latLong = null))
        assertEquals(1, db.passengerCheckinsDao().countAll())
        assertEquals("Ana", db.passengerCheckinsDao().getTripCheckinRows(t.mobileTripId).single().passengerName)
    }
}
