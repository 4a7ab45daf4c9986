/*
 * Robolectric end-to-end tests of the journey, home, schedule-grid and create-trip screens. Each
 * test resets the process, points the app at the test backend, goes online, grants permissions and
 * logs a driver in. Most tests then run the app's own initial load and a sync before driving real
 * activities and following the intents each one starts. Helpers write journeys and open trips
 * through the repositories and wait on the main looper or on background sync, because screen state
 * arrives from database observers. Dialogs are found through ShadowDialog and toasts through
 * ShadowToast. The backend's recorded state is fetched over HTTP to check a closed trip.
 */
package com.cyvotix.validador.ui.screens

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.cyvotix.validador.App
import com.cyvotix.validador.BuildConfig
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.sync.LineHourVariantExceptionSyncItem
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.LineHourVariantExceptionRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.data.services.ScheduledTripSelector
import com.cyvotix.validador.ui.screens.boarding.Boarding
import com.cyvotix.validador.ui.screens.createTrip.CreateTripActivity
import com.cyvotix.validador.ui.screens.home.HomeActivity
import com.cyvotix.validador.ui.screens.initialBackup.InitialBackupActivity
import com.cyvotix.validador.ui.screens.journey.StartJourneyActivity
import com.cyvotix.validador.ui.screens.login.LoginActivity
import com.cyvotix.validador.ui.screens.schedule.ScheduleGridActivity
import com.cyvotix.validador.ui.screens.settings.SettingsActivity
import com.cyvotix.validador.ui.viewmodel.LineHourViewModel
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ValidatorKind
import com.cyvotix.validador.utils.journey.JourneyFactory
import com.cyvotix.validador.utils.journey.JourneyStarter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonParser
import java.net.URL
import java.time.Duration
import java.util.Calendar

/** The journey and trip screens, each reached as the app reaches it, over data the app loaded. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestHost.FusedWithoutFix::class], instrumentedPackages = ["com.google.android.gms.location"])
class JourneyScreensTest {
    /**
     * app, prefs and db are getters rather than stored values, so each use reads the application
     * Robolectric holds for the current test, after the reset in driverLoggedIn.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val prefs get() = DevicePreferences.getInstance(app)
    private val db get() = app.database

    @Before
    fun driverLoggedIn() {
        // This setup runs before any activity is built, so every screen opens with a backend, a
        // network, permissions and a logged-in driver.
        TestHost.freshProcess()
        TestHost.useBackend(app)
        TestHost.online(app)
        TestHost.grantPermissions(app)
        TestHost.logInDriver(app)
    }

    /** The app's own first load against the stand-in, then one sync round (routes, settings, schedule). */
    private fun firstLoad() {
        Robolectric.buildActivity(InitialBackupActivity::class.java).setup()
        // Waits up to 30 seconds for the load to clear firstAccess and set loadComplete.
        TestHost.idleUntil(30_000) { !prefs.firstAccess && prefs.loadComplete }
        // Drops the activities the load screen started, so later startedFrom calls see only
        // intents the test itself triggers.
        shadowOf(app).clearNextStartedActivities()
        sync()
    }

    /**
     * syncNowAwait suspends until the round ends, and runBlocking keeps the test thread waiting
     * for it.
     */
    private fun sync() = runBlocking { app.syncService.syncNowAwait() }

    /**
     * Replaces the active network's capabilities with an empty set, so the app sees no usable
     * connection. Tests call TestHost.online to undo this.
     */
    private fun offline() = app.getSystemService(ConnectivityManager::class.java).let {
        shadowOf(it).setNetworkCapabilities(it.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }

    /**
     * Starts a journey the way the app does, through JourneyStarter over the repository, as driver
     * 1 with a vehicle and contract from the loaded catalog. It then syncs, which brings down the
     * vehicle's schedule for the day, as endJourney checks.
     */
    private fun journey(vehicleId: Int, contractId: Int): Journey = runBlocking {
        val v = db.vehicleDao().getVehicleById(vehicleId)!!
        // getAllContracts is a flow. The first first() takes its current list and the second picks
        // the contract by id, throwing if it is missing.
        val c = db.contractDao().getAllContracts().first().first { it.id == contractId }
        JourneyStarter(JourneyRepository(db.journeyDao())) {}.start(
            JourneyFactory.build(1, null, "Marcos Pereira", v.id.toLong(), v.identifier, c.id.toLong(), c.title)
        ).also { sync() }
    }

    /**
     * Inserts a trip for the given line and hour with a fixed start location, the device's android
     * id and no end time, so currentTrip returns it.
     */
    private fun openTrip(lineId: Int, lineHourId: Int?) = runBlocking {
        TripRepository(db.tripDao()).insertTrip(
            Trip(0, null, lineId, lineHourId, 1, 1, DateTimeHelper.getCurrentIsoUtcDateTime(), "-22.9,-43.2", null, prefs.androidId, null, null)
        )
    }

    private fun activeJourney() = runBlocking { db.journeyDao().getActiveJourney() }
    private fun currentTrip() = runBlocking { db.tripDao().getCurrentTrip() }

    /**
     * Waits for the screen to start something, consumes that intent and checks its target class.
     * It then builds the target from that same intent, so its extras reach the new screen.
     */
    private fun <A : Activity> startedFrom(from: Activity, screen: Class<A>): A {
        TestHost.idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * MainActivity sends a driver with an active journey on to Home, so this helper works only
     * after journey() has run.
     */
    private fun home(): HomeActivity = startedFrom(Robolectric.buildActivity(MainActivity::class.java).setup().get(), HomeActivity::class.java)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Runs the main looper after the click, so the work the click posted is done before the next
     * assertion.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** Waits with the screen's clock running, for its timed rounds (load monitor). */
    private fun ticking(done: () -> Boolean) = TestHost.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); done() }
    /**
     * Ten idle passes with 50 ms sleeps between them let background work post back to the main
     * looper and be run.
     */
    private fun settle() = repeat(10) { idle(); Thread.sleep(50) }
    /** Waits until no sync cycle is running; one still running rewrites the lists under the picks. */
    private fun syncOver() = TestHost.idleUntil(60_000) { !TestHost.syncInFlight.get() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Remembers the latest dialog before the action and waits for a different one that is showing,
     * so a dialog left from an earlier step is never returned.
     */
    private fun dialogFrom(action: () -> Unit): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        action()
        TestHost.idleUntil { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        return dialog()
    }
    /**
     * Reads the title from appcompat's alertTitle view, since these are appcompat AlertDialogs.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    /**
     * Presses the positive button unless another is given, then idles so the button's handler
     * completes.
     */
    private fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) { getButton(which).performClick(); idle() }

    @Test
    fun startJourney() {
        firstLoad()
        // With no journey, MainActivity sends the driver to StartJourneyActivity.
        val screen = startedFrom(Robolectric.buildActivity(MainActivity::class.java).setup().get(), StartJourneyActivity::class.java)
        val vehicles = screen.findViewById<Spinner>(R.id.spinnerVehicle)
        val contracts = screen.findViewById<Spinner>(R.id.spinnerContract)
        // The counts include an entry at position 0 that is not a catalog item. An empty catalog
        // shows a count of 1, and position 2 picks vehicle 2.
        TestHost.idleUntil { screen.text(R.id.tvDriverName) == "Marcos Pereira" && vehicles.count == 4 && contracts.count == 3 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.syncHintContainer).visibility)

        // With nothing picked, the button shows an error and writes no journey.
        screen.click(R.id.btnStartJourney)
        assertEquals("Selecione o veículo e o contrato para iniciar a jornada.", screen.text(R.id.tvError))
        assertNull(activeJourney())

        // Position 2 is vehicle 2 (identifier 1002) in one spinner and contract 2 in the other, as
        // the assertions below read back.
        vehicles.setSelection(2); contracts.setSelection(2)
        syncOver() // the catalog sync the screen may have asked for on opening is over
        screen.click(R.id.btnStartJourney)
        val main = startedFrom(screen, MainActivity::class.java)
        val j = activeJourney()!!
        assertEquals(listOf(1L, "Marcos Pereira", 2L, "1002", 2L, "Contrato Escola Sul", "ACTIVE"),
            listOf(j.driverId, j.driverName, j.vehicleId, j.vehicleIdentifier, j.contractId, j.contractName, j.status))
        // The local start date is the UTC start passed through the same conversion the schedule
        // resolution uses.
        assertEquals(ScheduleVariantResolutionService.toLocalDate(j.startedAtUtc), j.localStartDate)
        // the sync it asked for brings the vehicle's schedule for the day
        TestHost.idleUntil { runBlocking { db.scheduledTripLocalDao().getByVehicleAndDate(2, j.localStartDate) }.isNotEmpty() }
        // Now that a journey is active, Main forwards on to Home.
        startedFrom(main, HomeActivity::class.java)
    }

    @Test
    fun emptyCatalogAsksForASyncAndCancelLogsOut() {
        // With no network and no load, the screen asks for a sync that cannot run. The hint shows,
        // and the vehicle spinner holds only its first entry.
        offline()
        val first = Robolectric.buildActivity(StartJourneyActivity::class.java).setup().get()
        TestHost.idleUntil { first.findViewById<View>(R.id.syncHintContainer).visibility == View.VISIBLE }
        assertEquals(1, first.findViewById<Spinner>(R.id.spinnerVehicle).count) // the sync it asked for found no network

        TestHost.online(app)
        // A second screen built while online fills both spinners from its own sync within 30
        // seconds, and the hint stays hidden.
        val screen = Robolectric.buildActivity(StartJourneyActivity::class.java).setup().get()
        TestHost.idleUntil(30_000) { screen.findViewById<Spinner>(R.id.spinnerVehicle).count == 4 && screen.findViewById<Spinner>(R.id.spinnerContract).count == 3 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.syncHintContainer).visibility)

        // Cancel logs the driver out and opens LoginActivity.
        screen.click(R.id.btnCancel)
        assertFalse(TokenManager(app).isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun homeHeaderMenuAndButtons() {
        firstLoad()
        journey(1, 1)
        var screen = home()
        // Waits for the header to be filled from the database before reading the other fields.
        TestHost.idleUntil { screen.text(R.id.tvDriverRegister) == "Matrícula MOT-001" }
        assertEquals(listOf("Marcos Pereira", "Contrato Fabrica Norte", "· 1001", "Abrir Viagem", "v${BuildConfig.VERSION_NAME}"),
            listOf(R.id.tvDriverName, R.id.tvContract, R.id.tvVehicle, R.id.btnAbrirViagem, R.id.tvVersion).map { screen.text(it) })
        // With no open trip, closing a trip is disabled and its reason is shown, while ending the
        // journey is allowed.
        assertFalse(screen.findViewById<View>(R.id.btnFecharViagem).isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvFecharViagemReason).visibility)
        assertTrue(screen.findViewById<View>(R.id.btnEncerrarJornada).isEnabled)

        screen.click(R.id.btnGradeHorarios)
        assertEquals(ScheduleGridActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        screen.click(R.id.btnAbrirViagem)
        assertEquals(CreateTripActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        openTrip(1, 141)
        prefs.versionBelowSoft = true // as a heartbeat leaves it under the server's version policy
        screen = home()
        TestHost.idleUntil { screen.text(R.id.tvLine) == "Linha 1 - Centro / Fabrica" && screen.text(R.id.tvTime) == "· 06:30" }
        // versionBelowSoft adds the update notice to the version text.
        assertEquals("v${BuildConfig.VERSION_NAME} — atualização necessária", screen.text(R.id.tvVersion))
        assertEquals("Voltar ao Embarque", screen.text(R.id.btnAbrirViagem))
        // With a trip open, switching contract and ending the journey are both disabled, and the
        // main button leads back to boarding.
        assertFalse(screen.findViewById<View>(R.id.btnTrocarContrato).isEnabled)
        assertFalse(screen.findViewById<View>(R.id.btnEncerrarJornada).isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tripInfoRow).visibility)
        screen.click(R.id.btnConfiguracoes)
        assertEquals(SettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        screen.click(R.id.btnAbrirViagem)
        assertEquals(Boarding::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun switchContract() {
        firstLoad()
        journey(1, 1)
        val screen = home()
        TestHost.idleUntil { screen.findViewById<View>(R.id.btnTrocarContrato).isEnabled }

        // Confirming the picker without choosing another contract changes nothing and only shows a
        // toast.
        dialogFrom { screen.click(R.id.btnTrocarContrato) }.press() // Trocar on the current contract
        assertEquals("Este já é o contrato da jornada.", ShadowToast.getTextOfLatestToast())

        val picker = dialogFrom { screen.click(R.id.btnTrocarContrato) }
        assertEquals("Trocar de Contrato", picker.title())
        // Item 1 is the other contract. Confirming the picker opens a second dialog, and its
        // positive button applies the switch.
        picker.listView.performItemClick(null, 1, 0)
        dialogFrom { picker.press() }.press()
        TestHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Contrato da jornada: Contrato Escola Sul" }
        assertEquals(2L, activeJourney()!!.contractId)
        TestHost.idleUntil { screen.text(R.id.tvContract) == "Contrato Escola Sul" }

        val again = dialogFrom { screen.click(R.id.btnTrocarContrato) }
        // Item 0 goes back to the first contract, but the journey is ended while the confirmation
        // is open. Applying the switch then finds no active journey and only shows a toast.
        again.listView.performItemClick(null, 0, 0)
        val confirm = dialogFrom { again.press() }
        runBlocking { JourneyRepository(db.journeyDao()).endJourneyManually(activeJourney()!!.id, DateTimeHelper.getCurrentIsoUtcDateTime()) }
        confirm.press()
        TestHost.idleUntil { ShadowToast.getTextOfLatestToast() == "A jornada não está mais ativa — troca não aplicada." }
    }

    @Test
    fun endJourney() {
        firstLoad()
        val started = journey(1, 1)
        // The sync after starting the journey stored this vehicle's planned trips for the day.
        assertTrue(runBlocking { db.scheduledTripLocalDao().getByVehicleAndDate(1, started.localStartDate) }.isNotEmpty())
        val screen = home()
        TestHost.idleUntil { screen.findViewById<View>(R.id.btnEncerrarJornada).isEnabled }
        val confirm = dialogFrom { screen.click(R.id.btnEncerrarJornada) }
        assertEquals("Encerrar Jornada", confirm.title())
        // Confirming ends the journey with reason MANUAL, clears the vehicle's schedule for the
        // day, logs out and returns to MainActivity.
        confirm.press()
        startedFrom(screen, MainActivity::class.java)
        val ended = runBlocking { db.journeyDao().getById(started.id) }!!
        assertEquals(listOf("ENDED", "MANUAL"), listOf(ended.status, ended.endReason))
        assertTrue(runBlocking { db.scheduledTripLocalDao().getByVehicleAndDate(1, started.localStartDate) }.isEmpty())
        assertFalse(TokenManager(app).isLoggedIn())
    }

    @Test
    fun scheduleGrid() {
        firstLoad()
        // Before any journey, the grid has nothing to show.
        val grid0 = Robolectric.buildActivity(ScheduleGridActivity::class.java).setup().get()
        TestHost.idleUntil { grid0.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }

        val started = journey(1, 1)
        val planned = runBlocking { db.scheduledTripLocalDao().getByVehicleAndDate(1, started.localStartDate) }
        assertEquals(3, planned.size)
        // Opens a trip on the second planned departure, so that row reads EM CURSO.
        openTrip(planned[1].lineId.toInt(), planned[1].lineHourId?.toInt())
        val homeScreen = home()
        homeScreen.click(R.id.btnGradeHorarios)
        val grid = startedFrom(homeScreen, ScheduleGridActivity::class.java)
        val rv = grid.findViewById<RecyclerView>(R.id.rvGrid)
        TestHost.idleUntil { rv.adapter?.itemCount == 3 }
        // Measured and laid out by hand, so findViewHolderForAdapterPosition finds a holder for
        // each of the three rows.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        assertEquals("Veículo 1001 — ${started.localStartDate}", grid.text(R.id.tvSubtitle))
        val rows = (0 until 3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals("EM CURSO", rows[1].findViewById<TextView>(R.id.tvState).text)
        // The next hint must show on exactly the row the selector picks with tolerance 30, or on
        // no row if it picks nothing.
        val next = ScheduledTripSelector.selectNext(planned, DateTimeHelper.getCurrentIsoUtcDateTime(), 30)
        assertEquals(planned.map { it == next }, rows.map { it.findViewById<View>(R.id.tvNextHint).visibility == View.VISIBLE })

        // Refresh starts a grid sync and says so in a toast.
        grid.click(R.id.btnRefresh)
        assertEquals("Sincronizando a grade...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun createTripLoadGate() {
        offline() // the load the screen asks for waits for the network
        // With the load incomplete, the progress line reports zero records and lists what is
        // missing, and starting a trip opens a dialog instead.
        val screen = Robolectric.buildActivity(CreateTripActivity::class.java).setup().get()
        // ticking advances the clock a second at a time, because the progress text is refreshed on
        // timed rounds.
        ticking { screen.text(R.id.tvLoadProgress).startsWith("Carga inicial: 0 de ") }
        assertTrue(screen.text(R.id.tvLoadProgress).endsWith(" registros (0%) — faltam: passageiros, motoristas, contratos, linhas, horários, veículos"))
        assertEquals("Carga incompleta", dialogFrom { screen.click(R.id.btnStartTrip) }.title())

        TestHost.online(app)
        // Back online, a sync completes the load and the progress container hides.
        sync()
        ticking { screen.findViewById<View>(R.id.loadProgressContainer).visibility == View.GONE }
        assertTrue(prefs.loadComplete)
    }

    private fun createTripScreen(): CreateTripActivity {
        val lm = app.getSystemService(LocationManager::class.java)
        // A GPS fix is placed in the shadow LocationManager before the screen opens.
        // createTripOpensTheTrip later reads it back as the trip's start location.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -22.9; longitude = -43.2; time = 1 })
        val homeScreen = home()
        homeScreen.click(R.id.btnAbrirViagem)
        // settle and syncOver let the screen's own sync finish before the test picks anything,
        // since a running sync rebuilds the lists.
        return startedFrom(homeScreen, CreateTripActivity::class.java).also { settle(); syncOver() }
    }

    /** Picks Linha 2 (one route, used silently): its hours of today, then "Horário Extra". */
    private fun CreateTripActivity.pickLine2(): Spinner {
        val lines = findViewById<Spinner>(R.id.spinnerLine)
        val hours = findViewById<Spinner>(R.id.spinnerLineHour)
        // Waits up to 60 seconds for Linha 2 to stay chosen and its hour list to reach three
        // entries.
        TestHost.idleUntil(60_000) {
            // the line list is rebuilt as the journey's contract settles: pick again on a new list
            if (lines.count == 3 && lines.selectedItemPosition != 2) lines.setSelection(2)
            hours.count == 3
        }
        settle()
        // Checked again after settling, so no late rebuild has moved the pick.
        assertEquals(2, lines.selectedItemPosition)
        return hours
    }

    @Test
    fun createTripRefusesCancelledDepartureAndUnreadyDevice() {
        firstLoad()
        // The journey uses vehicle 3 and contract 1.
        val j = journey(3, 1)
        val screen = createTripScreen()
        sync() // the round the screen asked for is over; then today's 7:00 is cancelled, stored as the sync stores it
        // Picks Linha 2's hour for today's weekday. Calendar counts Sunday as 1, so weekDay is
        // that value minus one: Sunday is 0 and Saturday is 6.
        val today = runBlocking { db.lineHourDao().getLineHoursByLine(2).first() }
            .first { it.weekDay == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 }
        runBlocking {
            // Writes an exception for that hour on the journey's date through the repository the
            // sync uses, which makes the departure count as cancelled for that date.
            LineHourVariantExceptionRepository(db.lineHourVariantExceptionDao()).syncForLine(listOf(today.id.toLong()),
                listOf(LineHourVariantExceptionSyncItem(9, today.id.toLong(), j.localStartDate, null, 1)))
        }
        assertEquals("Contrato da jornada: Contrato Fabrica Norte", screen.text(R.id.tvContractLabel))
        assertEquals("Veículo da jornada: 1003", screen.text(R.id.tvVehicleLabel))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvEndOfBlockHint).visibility)
        val hours = screen.pickLine2()
        // The hour spinner labels the cancelled departure as not running.
        assertEquals("7:00 (não roda)", (hours.adapter.getView(1, null, hours) as TextView).text)
        hours.setSelection(1); idle()
        screen.click(R.id.btnStartTrip)
        assertEquals("Esta partida não roda nesta data (cancelada).", screen.text(R.id.tvError))

        // the phone's BLE reader is not connected: the readiness gate blocks
        hours.setSelection(2); idle()
        // The other hour passes the date check, but the readiness gate opens a dialog and no trip
        // is written.
        assertEquals("Prontidão pendente", dialogFrom { screen.click(R.id.btnStartTrip) }.title())
        assertNull(currentTrip())
    }

    @Test
    fun createTripOpensTheTrip() {
        firstLoad()
        // With this validator kind, starting the trip is not stopped by the readiness dialog seen
        // in the previous test.
        prefs.validatorKind = ValidatorKind.FIXED_V1.name
        journey(3, 1)
        val screen = createTripScreen()
        // each spinner shows its items by name: the journey's vehicle and contract, Linha 1 and its two routes
        fun Spinner.shown(position: Int = selectedItemPosition) = (adapter.getView(position, null, this) as TextView).text.toString()
        val (lines, routes) = listOf(R.id.spinnerLine, R.id.spinnerServiceVariant).map { screen.findViewById<Spinner>(it) }
        TestHost.idleUntil(60_000) {
            // Linha 1 sits at position 1 and has two routes, so the route spinner counts three.
            if (lines.count == 3 && lines.selectedItemPosition != 1) lines.setSelection(1)
            routes.count == 3
        }
        assertEquals(listOf("1003", "Contrato Fabrica Norte", "Linha 1 - Centro / Fabrica"),
            listOf(R.id.spinnerVehicle, R.id.spinnerContract, R.id.spinnerLine).map { screen.findViewById<Spinner>(it).shown() })
        assertEquals(setOf("Principal", "Expresso"), setOf(routes.shown(1), routes.shown(2)))
        // Then switches to Linha 2, whose single route is used without being shown.
        val hours = screen.pickLine2()
        val hour = hours.getItemAtPosition(1) as LineHour
        hours.setSelection(1); idle()
        screen.click(R.id.btnStartTrip)
        // Passes the error text as the message, so a failing check shows why the start was
        // refused.
        assertEquals(screen.text(R.id.tvError), View.GONE, screen.findViewById<View>(R.id.tvError).visibility)
        TestHost.idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(Boarding::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        val trip = currentTrip()!!
        assertEquals(listOf(2, hour.id, 3, 1, "-22.9,-43.2", "LAST_KNOWN", 3L),
            listOf(trip.lineId, trip.lineHourId, trip.vehicleId, trip.driverId, trip.startLocation, trip.startLocationSource, trip.serviceVariantId))
        // the auto-close session started with the trip
        TestHost.idleUntil { runBlocking { db.autoCloseStateDao().getByTrip(trip.mobileTripId) } != null }
    }

    /** What [read] shows after each main-looper task for [ms] (the lists the app's observers set). */
    private fun <T> watch(ms: Long, read: () -> T): Set<T> {
        val looper = shadowOf(Looper.getMainLooper())
        val seen = mutableSetOf(read())
        val end = System.currentTimeMillis() + ms
        // Runs one task at a time and reads after each, so a value set and then replaced within
        // the window is still caught. While the looper is idle it sleeps 10 ms.
        while (System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(10) else { looper.runOneTask(); seen += read() }
        return seen
    }

    @Test
    fun createTripListsFollowTheLastContractAndLineChosen() {
        firstLoad()
        offline() // no catalog sync rewrites the lists meanwhile
        syncOver()
        val screen = Robolectric.buildActivity(CreateTripActivity::class.java).setup().get()
        val (contracts, lines, routes, hours) = listOf(R.id.spinnerContract, R.id.spinnerLine, R.id.spinnerServiceVariant, R.id.spinnerLineHour)
            .map { screen.findViewById<Spinner>(it) }
        // Position 0 is skipped because it holds no item. The resulting set names the line the
        // listed hours belong to.
        fun shownLineIds() = (1 until hours.count).map { (hours.getItemAtPosition(it) as LineHour).lineId }.toSet()
        // The same for lines: the set names the contracts the listed lines belong to.
        fun shownContractIds() = (1 until lines.count).map { (lines.getItemAtPosition(it) as Line).contractId }.toSet()
        // picks again while a list is rebuilt under the pick
        fun Spinner.pick(position: Int, done: () -> Boolean) =
            TestHost.idleUntil(60_000) { if (count == 3 && selectedItemPosition != position) setSelection(position); done() }
        // Each pick waits until the dependent list holds only items of the picked parent.
        contracts.pick(1) { shownContractIds() == setOf(1) }
        lines.pick(1) { routes.count == 3 } // Linha 1: two routes
        routes.pick(1) { shownLineIds() == setOf(1) }
        lines.pick(2) { shownLineIds() == setOf(2) } // Linha 2
        // Linha 1's hours are no longer followed (they would overwrite Linha 2's on a change)
        val hoursModel = ViewModelProvider(screen)[LineHourViewModel::class.java]
        // After moving to Linha 2, only one collector should still be active in the hours view
        // model's scope.
        assertEquals(1, hoursModel.viewModelScope.coroutineContext.job.children.count { it.isActive })

        contracts.pick(2) { shownContractIds() == setOf(2) }
        val lineOne = runBlocking { db.lineDao().getLineById(1)!! }
        // Renaming a line of the first contract makes the line table emit again. If that
        // contract's observer were still alive, its lines would reappear, and watch would catch
        // them.
        runBlocking { db.lineDao().update(lineOne.copy(title = "Linha 1 - Centro")) }
        assertEquals(setOf(2), watch(2_000) { shownContractIds() }.flatten().toSet()) // the first contract's lines never come back
    }

    @Test
    fun finishTripFromHome() {
        firstLoad()
        journey(1, 1)
        openTrip(2, null)
        val trip = currentTrip()!!
        // Starts the auto-close session for the trip, as resuming an open trip does, so the test
        // can check that closing removes it.
        runBlocking { app.autoCloseCoordinator.onOpenTripResumed(trip.mobileTripId) }
        val lm = app.getSystemService(LocationManager::class.java)
        // A second fix, different from the start, which the sent trip must report as its end
        // location.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -22.95; longitude = -43.25; time = 1 })
        val screen = home()
        TestHost.idleUntil { screen.findViewById<View>(R.id.btnFecharViagem).isEnabled }
        val confirm = dialogFrom { screen.click(R.id.btnFecharViagem) }
        assertEquals("Fechar Viagem", confirm.title())
        confirm.press()
        TestHost.idleUntil(60_000) { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // closed, sent, confirmed by the server and so dropped locally
        assertNull(currentTrip())
        assertNull(runBlocking { db.tripDao().getTripById(trip.mobileTripId) })
        // Reads the backend's state over HTTP and maps android id plus mobileTripId to the
        // server's trip id, then to the body that was sent.
        val state = JsonParser.parseString(URL(TestHost.backendUrl.removeSuffix("api") + "_stub/state").readText()).asJsonObject
        val sid = state.getAsJsonObject("tripKeys").get("${prefs.androidId}/${trip.mobileTripId}").asString
        val sent = state.getAsJsonObject("trips").getAsJsonObject(sid)
        assertEquals(listOf("-22.95,-43.25", "MANUAL", "true"), listOf("endLocation", "closedBy", "closed").map { sent.get(it).asString })
        assertNull(runBlocking { db.autoCloseStateDao().getByTrip(trip.mobileTripId) })
        assertTrue(TokenManager(app).isLoggedIn()) // journey of today: KEEP_SESSION
    }

    @Test
    fun statusIndicators() {
        firstLoad()
        journey(1, 1)
        val screen = home()
        // Compares the resource each icon's drawable was created from.
        fun icon(id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId
        TestHost.idleUntil { icon(R.id.imgNetwork) == R.drawable.ic_status_check && icon(R.id.imgGps) == R.drawable.ic_status_check }
        assertEquals(R.drawable.ic_status_x, icon(R.id.imgBle))

        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork!!
        // Removes the network and calls onLost on every registered callback, so the screen hears
        // of the loss.
        offline(); shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // The providers-changed broadcast makes the screen re-check GPS, which is now off.
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        // Level 30 on a scale of 200 is 15%, which shows the low-battery icon, and the charging
        // status shows the bolt.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
            .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        TestHost.idleUntil { icon(R.id.imgNetwork) == R.drawable.ic_status_x && icon(R.id.imgGps) == R.drawable.ic_status_x }
        assertEquals(listOf(R.drawable.ic_battery_low, View.VISIBLE, "15%"),
            listOf(icon(R.id.imgBattery), screen.findViewById<View>(R.id.imgBatteryBolt).visibility, screen.text(R.id.tvBatteryPercent)))

        // the reader is not connected: its group offers to connect
        val offer = dialogFrom { screen.click(R.id.bleStatusGroup) }
        assertEquals("Leitor desconectado", offer.title())
        offer.press(DialogInterface.BUTTON_NEGATIVE)

        // Toggling the theme sets night mode both in the preferences and as AppCompat's default.
        screen.click(R.id.btnThemeToggle)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.nightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
