/*
 * Runs the app's first start under Robolectric from MainActivity and checks which screen it routes
 * to as device state builds up: client code, driver or company login, first backup, journey and
 * open trip. Each test starts from fresh process state with every manifest permission granted.
 * TestHost starts each screen the app asks for and turns the main looper while backend replies
 * arrive on other threads.
 */
package com.cyvotix.validador

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.remote.TenantCatalog
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.ui.screens.companyLogin.CompanyLoginActivity
import com.cyvotix.validador.ui.screens.home.HomeActivity
import com.cyvotix.validador.ui.screens.initialBackup.InitialBackupActivity
import com.cyvotix.validador.ui.screens.journey.StartJourneyActivity
import com.cyvotix.validador.ui.screens.login.LoginActivity
import com.cyvotix.validador.ui.screens.registerClientCode.RegisterClientCodeActivity
import com.cyvotix.validador.ui.viewmodel.AuthViewModel
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.journey.JourneyFactory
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The first run from the launcher (MainActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    /**
     * These are getters, not stored values, so each access reads the current test's Application
     * and the singletons that freshProcess cleared.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val prefs get() = DevicePreferences.getInstance(app)
    private val tokens get() = TokenManager(app)

    @Before
    fun cleanDevice() {
        // If FreshProcessPlugin already reset the singletons before this test's Application was
        // created, this call only clears that flag.
        TestHost.freshProcess()
        TestHost.grantPermissions(app)
    }

    private fun launch(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Waits up to idleUntil's default of 15 seconds, then fails with "timed out waiting". Reading
     * nextStartedActivity consumes the Intent, so a second call on the same activity sees the one
     * after it.
     */
    private fun routedFrom(from: Activity): String? {
        TestHost.idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.component?.className
    }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idling the main looper runs work the click posted there before the next assertion; work on
     * other threads is not awaited.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Waits until loginStatus is true, so a login that ends false keeps waiting until the timeout
     * fails the test.
     */
    private fun login() = AuthViewModel(tokens, prefs).run { login("0067305985", app); TestHost.idleUntil { loginStatus.value == true } }

    @Test
    fun routing() {
        // No client code is stored yet, so the first launch asks for one.
        assertEquals(RegisterClientCodeActivity::class.java.name, routedFrom(launch()))
        TestHost.useBackend(app)
        assertEquals(LoginActivity::class.java.name, routedFrom(launch()))
        login()
        // firstAccess is still true after the login, so the first backup comes next.
        assertEquals(InitialBackupActivity::class.java.name, routedFrom(launch()))
        prefs.firstAccess = false
        assertEquals(StartJourneyActivity::class.java.name, routedFrom(launch()))

        val journeys = JourneyRepository(app.database.journeyDao())
        // The journey starts on a past day; the next launch ends it with DAY_ROLLOVER and routes
        // to StartJourneyActivity.
        val yesterday = JourneyFactory.build(1, null, null, 1, null, 1, null, "2020-01-01T12:00:00Z")
        runBlocking { journeys.startJourney(yesterday) }
        assertEquals(StartJourneyActivity::class.java.name, routedFrom(launch())) // rolled over: ended
        assertEquals("DAY_ROLLOVER", runBlocking { app.database.journeyDao().getById(1) }!!.endReason)
        // This journey is built without the past timestamp, so it is not ended and the launch goes
        // Home.
        runBlocking { journeys.startJourney(JourneyFactory.build(1, null, null, 1, null, 1, null)) }
        assertEquals(HomeActivity::class.java.name, routedFrom(launch()))

        // an open trip: Home, and auto-close resumes on it
        runBlocking { app.database.tripDao().insert(Trip(0, null, 1, null, 1, 1, DateTimeHelper.getCurrentIsoUtcDateTime(), null, null, null, null, null)) }
        assertEquals(HomeActivity::class.java.name, routedFrom(launch()))
        // Waits until the app stores auto-close state for trip 1.
        TestHost.idleUntil { runBlocking { app.database.autoCloseStateDao().getByTrip(1) } != null }

        // Without a token, the launch returns to login even though a journey and a trip are open.
        tokens.clearToken()
        assertEquals(LoginActivity::class.java.name, routedFrom(launch()))
    }

    @Test
    fun registerClientCode() {
        // The cast fails if MainActivity routed to a different screen.
        val screen = TestHost.startNext(launch()) as RegisterClientCodeActivity
        screen.type(R.id.clientCodeEditText, "nao-existe")
        screen.click(R.id.registerButton)
        // An unknown code shows the error dialog and stores no client code.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Valor inválido", dialog.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        assertNull(prefs.clientCode)
        dialog.findViewById<View>(R.id.btnOk).performClick()

        screen.type(R.id.clientCodeEditText, "br500")
        screen.click(R.id.registerButton)
        // A known code stores both the code and the base URL that TenantCatalog resolves for it.
        assertEquals(listOf("br500", TenantCatalog.resolve("br500")), listOf(prefs.clientCode, prefs.apiBaseUrl))
        prefs.apiBaseUrl = TestHost.backendUrl // a run points the app at the stand-in after this step
        val main = TestHost.startNext(screen)!!
        assertTrue(main is MainActivity)
        assertEquals(LoginActivity::class.java.name, routedFrom(main))
    }

    @Test
    fun driverLogin() {
        TestHost.useBackend(app)
        TestHost.online(app)
        val screen = TestHost.startNext(launch()) as LoginActivity
        // Waits until the screen's network icon shows the connected drawable, so the login below
        // runs while the screen sees internet.
        TestHost.idleUntil { shadowOf(screen.findViewById<android.widget.ImageView>(R.id.imgNetwork).drawable).createdFromResId == R.drawable.ic_status_check }
        screen.click(R.id.btnDriverLogin)
        screen.type(R.id.etCpf, "0000000001")
        screen.click(R.id.btnCpfLogin)
        // An unknown CPF shows an error, stores no token and starts no screen.
        TestHost.idleUntil { screen.findViewById<View>(R.id.tvError).visibility == View.VISIBLE }
        assertEquals("Motorista não identificado.", screen.text(R.id.tvError))
        assertFalse(tokens.isLoggedIn())
        assertNull(shadowOf(screen).peekNextStartedActivity())

        // The formatted CPF is accepted and later read back from the token store exactly as typed.
        screen.type(R.id.etCpf, "529.982.247-25")
        screen.click(R.id.btnCpfLogin)
        val main = TestHost.startNext(screen)!!
        assertTrue(main is MainActivity)
        assertTrue(tokens.isTokenFresh())
        assertEquals(listOf("1", "529.982.247-25"), listOf(prefs.driverLogged, tokens.getDriverIdentifier()))
        assertEquals(InitialBackupActivity::class.java.name, routedFrom(main))
    }

    @Test
    fun companyLogin() {
        TestHost.useBackend(app)
        // The company login screen is built directly rather than through MainActivity's routing.
        val screen = Robolectric.buildActivity(CompanyLoginActivity::class.java).setup().get()
        screen.type(R.id.etLogin, "empresa")
        screen.type(R.id.etPassword, "senha123")
        screen.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, routedFrom(screen))
        // A successful company login stores a fresh company token and a refresh token.
        assertTrue(tokens.isCompanyTokenFresh())
        assertNotNull(tokens.getCompanyRefreshToken())
    }

    @Test
    fun firstDataLoadAfterSilentRenewal() {
        TestHost.useBackend(app)
        login()
        tokens.saveToken(tokens.getToken()!!, "2020/01/01 00:00:00 +00:00") // expired while offline: the app renews it
        // The expired token does not stop the launch from routing to the backup screen.
        val screen = TestHost.startNext(launch()) as InitialBackupActivity
        // The full download may take up to 60 seconds before the screen hands over to
        // MainActivity.
        val main = TestHost.startNext(screen, 60_000)!!
        assertTrue(main is MainActivity)
        assertTrue(tokens.isTokenFresh())
        assertEquals(listOf("100%", "Backup concluído com sucesso!"), listOf(screen.text(R.id.tvPercentage), screen.text(R.id.tvProgressText)))
        assertFalse(prefs.firstAccess)
        val db = app.database
        val counts = runBlocking {
            listOf(db.contractDao().countActive(), db.lineDao().countActiveContractLines(), db.lineHourDao().countActiveContractLineHours(),
                db.driverDao().countActive(), db.passengerDao().countActive(), db.vehicleDao().countActive())
        }
        // Expected counts of active rows from the backend's data, in order: contracts, lines, line
        // hours, drivers, passengers, vehicles.
        assertEquals(listOf(2, 3, 28, 2, 5, 3), counts)
        assertEquals("Diego D'Avila", runBlocking { db.passengerDao().getPassengerById(4) }?.fullName) // '' in a text is its quote
        assertTrue(ShadowLog.getLogsForTag("SQL_ERROR").isEmpty()) // each statement ran once (one passenger page)
        // Routing is checked only after the load is marked complete.
        TestHost.idleUntil { prefs.loadComplete }
        assertEquals(StartJourneyActivity::class.java.name, routedFrom(main))
    }

    @Test
    fun failingDownloadShowsRetry() {
        TestHost.useBackend(app)
        login()
        prefs.apiBaseUrl = TestHost.backendUrl + "/fora-do-ar" // every download answers 404
        val screen = TestHost.startNext(launch()) as InitialBackupActivity
        // Waits for the failure dialog, since every request fails.
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Falha no backup", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // A failed backup leaves firstAccess set, so the backup runs again on the next attempt.
        assertTrue(prefs.firstAccess)

        // The working URL is restored before the retry button is pressed, so the second download
        // succeeds.
        prefs.apiBaseUrl = TestHost.backendUrl
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TestHost.startNext(screen, 60_000) is MainActivity)
        assertFalse(prefs.firstAccess)
    }
}
