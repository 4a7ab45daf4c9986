/*
 * Drives the Boarding activity under Robolectric against a seeded Room database, from a fresh
 * process with a logged-in driver, two passengers and one open trip whose mobileTripId is kept in
 * trip. Each test feeds input through one source: the BLE reader from EvotReaderStandIn, the
 * terminal's camera preview, or an NFC intent. It then waits with TestHost.idleUntil for the
 * asynchronous pipeline to settle. Assertions read back the check-in and denial rows for that
 * trip, the feedback notice and counter, the JSON lines written to the reader, and any tones,
 * toasts or dialogs produced.
 */
package com.cyvotix.validador.ui.screens.boarding

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyvotix.validador.App
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.model.BoardingDenialEvent
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.PassengerWithFaceTokenRepository
import com.cyvotix.validador.stubs.EvotReaderStandIn
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.facepass.camera.CameraManager
import com.cyvotix.validador.utils.facepass.camera.CameraSettingActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator

/** Boarding from its own start, with the BLE reader (phone) and the camera + face SDK (terminal) stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BoardingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every access calls AppDatabase.getDatabase again
     * instead of keeping an instance taken when the test object was built.
     */
    private val db get() = AppDatabase.getDatabase(app)
    /**
     * The open trip's mobileTripId, set in setup; checkins() and denials() filter by it, so it
     * must be assigned before any test queries.
     */
    private var trip = 0

    @Before
    fun driverOnAnOpenTrip() {
        // Resets process state first, then points the app at the backend, grants permissions and
        // logs the driver in, so every test starts from the same point before data is seeded.
        TestHost.freshProcess()
        TestHost.useBackend(app)
        TestHost.grantPermissions(app)
        TestHost.logInDriver(app)
        runBlocking {
            // Ana (id 1, card 0012345678) gets status 1 and Fabio (id 6, card 0056789012) status
            // 0; the tests rely on that difference, with Ana let through and Fabio refused as
            // inactive.
            db.passengerDao().upsertAll(listOf(passenger(1, "Ana Souza", "0012345678", 1), passenger(6, "Fabio Nunes", "0056789012", 0)))
            // Inserted with no id and no endTripGmt, so getCurrentTrip finds it as the open trip;
            // the generated mobileTripId, not id, is what check-ins and denials reference.
            db.tripDao().insert(Trip(id = null, lineId = 1, lineHourId = -1, vehicleId = null, driverId = 1,
                startTripGmt = DateTimeHelper.getCurrentIsoUtcDateTime(), startLocation = null, otherVehicle = null,
                androidId = null, endLocation = null, endTripGmt = null))
            // The !! fails setup at once if the insert did not produce a current trip.
            trip = db.tripDao().getCurrentTrip()!!.mobileTripId
        }
    }

    /**
     * Positional Passenger fields: the card number goes in the sixth slot and the status in the
     * ninth, both of which the assertions below depend on.
     */
    private fun passenger(id: Int, name: String, card: String, status: Int) =
        Passenger(id, name, null, null, null, card, 1, null, status, null, null, null, null, true)
    /**
     * Sorted by passengerId so list comparisons do not depend on insert order, for example [1 to
     * 1, 6 to 3] in faceOnTheTerminal.
     */
    private fun checkins() = runBlocking { db.passengerCheckinsDao().getTripCheckinRows(trip) }.sortedBy { it.passengerId }
    private fun denials() = runBlocking { db.boardingDenialEventDao().getByTrip(trip.toLong()) }
    private fun Boarding.notice() = findViewById<TextView>(R.id.tvFeedbackText).text.toString()

    @Test
    @Config(shadows = [TestHost.FusedWithoutFix::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun finishTripFromBoarding() {
        // The simulated GPS fix is the only location available; the assertion on endLocation
        // "-22.95,-43.25" shows it is what the trip records when closed.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -22.95; longitude = -43.25; time = 1 })
        val boarding = Robolectric.buildActivity(Boarding::class.java).setup().get()
        boarding.findViewById<View>(R.id.btnFinishTrip).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Closing runs asynchronously after the confirm button, so the test waits until an
        // activity start has been queued before reading it.
        TestHost.idleUntil { shadowOf(boarding).peekNextStartedActivity() != null }
        // no journey: the coordinator's outcome is LOGOUT
        assertEquals(MainActivity::class.java.name, shadowOf(boarding).nextStartedActivity.component?.className)
        val closed = runBlocking { db.tripDao().getTripById(trip) }!!
        // The end location is stored as "lat,long" from the fix, and closedBy records that the
        // driver closed the trip by hand.
        assertEquals(listOf("-22.95,-43.25", "MANUAL"), listOf(closed.endLocation, closed.closedBy))
        assertFalse(TokenManager(app).isLoggedIn())
    }

    @Test
    fun cardOnTheBleReader() {
        val reader = EvotReaderStandIn.install(app, "C0:FF:EE:00:00:01")
        val boarding = Robolectric.buildActivity(Boarding::class.java).setup().get()
        // Waits for the app's time command to the reader, which shows the link is up before any
        // card is presented.
        TestHost.idleUntil { reader.written.any { it.startsWith("{\"cmd\":\"time\",\"epoch\":") } }

        // An offline read with sequence 7 is stored as a pending row carrying the reader's MAC and
        // the converted card number, not the raw UID. The app acknowledges sequence 7 in both JSON
        // forms checked below.
        reader.presentOfflineCard("4E61BC00", seq = 7, epoch = 1_700_000_000)
        TestHost.idleUntil { boarding.notice().startsWith("1 passagem(ns) capturada(s) pelo leitor enquanto sem conexão") }
        val stored = runBlocking { db.offlineBoardingReadDao().listPending() }.single()
        assertEquals(listOf("C0:FF:EE:00:00:01", "0012345678"), listOf(stored.readerMac, stored.nfcIdentifier))
        assertTrue(reader.written.containsAll(listOf("{\"cmd\":\"ack\",\"seq\":7}", "{\"ack\":7}")))

        reader.presentCard("4E61BC00") // Ana's card 0012345678, read little-endian
        // Waits for both the check-in row and the counter update, since they land at different
        // moments.
        TestHost.idleUntil { checkins().isNotEmpty() && boarding.findViewById<TextView>(R.id.tvBoardingCounter).text == "1" }
        assertEquals(listOf(1 to 1), checkins().map { it.passengerId to it.statusId })
        // The offline-count notice is still on screen at first, so the wait also requires it to be
        // replaced before asserting "Liberado".
        TestHost.idleUntil { "{\"acesso\":\"ok\",\"v\":7}" in reader.written && !boarding.notice().startsWith("1 passagem") }
        assertEquals("Liberado", boarding.notice())
        // An accepted boarding plays no tone.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())

        // An unknown card produces a NAO_CADASTRADO denial whose passengerRef is the converted
        // number, a "no" reply to the reader, and a blocked beep that may arrive after the notice.
        reader.presentCard("DEADBEEF")
        TestHost.idleUntil { denials().isNotEmpty() && "{\"acesso\":\"no\",\"v\":7}" in reader.written && boarding.notice() != "Liberado" }
        assertEquals(listOf("NAO_CADASTRADO" to "4022250974"), denials().map { it.reasonCode to it.passengerRef })
        assertEquals("Cartão desconhecido", boarding.notice())
        TestHost.idleUntil { ShadowToneGenerator.getPlayedTones().isNotEmpty() } // the blocked beep
    }

    @Test
    fun faceOnTheTerminal() {
        // The model and a front-facing camera make Boarding take the terminal path with camera and
        // face SDK, as terminalWithNfc below also assumes.
        ShadowBuild.setModel("HF-X05")
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val boarding = Robolectric.buildActivity(Boarding::class.java).setup().get()
        // The two faces differ only in stripe direction: Ana's alternate every 20 columns, Fabio's
        // every 20 rows.
        val ana = face { x, _ -> x / 20 % 2 == 0 }
        val fabio = face { _, y -> y / 20 % 2 == 0 }
        // Both faces are enrolled and bound to passengers before any frame is fed, so recognition
        // can map a match to a passenger id.
        enrol(1, ana)
        enrol(6, fabio)
        // Reads the private manager field of CameraSettingActivity and then its private camera
        // field, to reach the Camera whose shadow can push preview frames by hand.
        val manager = CameraSettingActivity::class.java.getDeclaredField("manager").apply { isAccessible = true }.get(boarding)
        val camera = shadowOf(CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(manager) as Camera)

        // Snapshot of the idle notice, so the wait below can detect that recognition has replaced
        // it.
        val waiting = boarding.notice()
        camera.invokePreviewCallback(nv21(ana))
        TestHost.idleUntil { checkins().isNotEmpty() && boarding.notice() != waiting }
        assertEquals("Liberado", boarding.notice())
        // the app drops frames while one is being processed
        val processing = Boarding::class.java.getDeclaredField("isProcessing").apply { isAccessible = true }.get(boarding) as AtomicBoolean
        // Without waiting for isProcessing to clear, Fabio's frame would be dropped and the test
        // would time out.
        TestHost.idleUntil { !processing.get() }

        camera.invokePreviewCallback(nv21(fabio))
        TestHost.idleUntil { denials().isNotEmpty() && checkins().size == 2 && boarding.notice() != "Liberado" }
        // Fabio is recognised but has status 0. He gets a check-in row with status 3 and a
        // PASSAGEIRO_INATIVO denial whose passengerRef is his id "6", unlike the card denial,
        // which stores the card number.
        assertEquals("Recusado: Passageiro inativo", boarding.notice())
        assertEquals(listOf("PASSAGEIRO_INATIVO" to "6"), denials().map { it.reasonCode to it.passengerRef })
        assertEquals(listOf(1 to 1, 6 to 3), checkins().map { it.passengerId to it.statusId })
    }

    /** A 640x480 gray camera frame (the camera shadow's preview size) with a striped face in the middle. */
    private fun face(dark: (Int, Int) -> Boolean) = IntArray(640 * 480) { i ->
        val x = i % 640 - 240
        val y = i / 640 - 160
        // Pixels in the face square are 20 (dark) or 230 (light); all others are mid-gray 128.
        if (x in 0 until 160 && y in 0 until 160) (if (dark(x, y)) 20 else 230) else 128
    }
    /**
     * NV21 is a full luma plane followed by half as many interleaved chroma bytes: 640*480*3/2 =
     * 460800. Luma copies the gray values, and chroma is set to 128 so the frame carries no
     * colour.
     */
    private fun nv21(gray: IntArray) = ByteArray(gray.size * 3 / 2) { i -> (if (i < gray.size) gray[i] else 128).toByte() }
    private fun enrol(passengerId: Int, gray: IntArray) = runBlocking {
        // Each gray value g becomes an opaque ARGB pixel with R = G = B = g, so the enrolled photo
        // matches the frame fed to the camera.
        val photo = Bitmap.createBitmap(gray.map { g -> (0xFF shl 24) or (g shl 16) or (g shl 8) or g }.toIntArray(), 640, 480, Bitmap.Config.ARGB_8888)
        // The returned faceToken is a byte array. It is bound to the "facex_face" group and stored
        // as an ISO_8859_1 string, which maps each byte to exactly one char.
        val token = App.facePassHandler!!.addFace(photo).faceToken
        assertTrue(App.facePassHandler!!.bindGroup("facex_face", token))
        PassengerWithFaceTokenRepository(db.passengerWithFaceTokenDao())
            .insert(PassengerWithFaceToken(passengerId = passengerId, faceToken = String(token, Charsets.ISO_8859_1), device = "t"))
    }

    /** The terminal, with its NFC reader switched on or off. */
    private fun terminalWithNfc(enabled: Boolean) {
        ShadowBuild.setModel("HF-X05")
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // The hardware and feature flags are always present; only the adapter's enabled state
        // differs between the two NFC tests.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled)
    }

    @Test
    fun nfcTagOnTheTerminalOnlyToasts() {
        terminalWithNfc(enabled = true)
        val controller = Robolectric.buildActivity(Boarding::class.java).setup()
        // Delivered as a new intent to the running activity, the way foreground dispatch would
        // deliver it.
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()))
        assertEquals("Tag NFC detectada!", ShadowToast.getTextOfLatestToast())
        // On the terminal, a tag only raises a toast and records no check-in or denial.
        assertTrue(checkins().isEmpty() && denials().isEmpty())
    }

    @Test
    fun nfcSwitchedOffOnTheTerminalLeavesForegroundDispatchOff() {
        terminalWithNfc(enabled = false)
        Robolectric.buildActivity(Boarding::class.java).setup()
        // With NFC off, setup shows the toast and never registers the activity for foreground
        // dispatch.
        assertEquals("NFC está desativado. Por favor, ative o NFC nas configurações.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(NfcAdapter.getDefaultAdapter(app)).enabledActivity) // a device throws on a null PendingIntent
    }

    @Test
    fun boardedListShowsBoardedAndDenied() {
        runBlocking {
            // Seeds Ana accepted (status 1) and Fabio refused (status 3). Two denials follow: one
            // for Fabio by id, and one for an unknown card stored by its code "0000000006".
            db.passengerCheckinsDao().insert(PassengerCheckin(passengerId = 1, mobileTripId = trip, lineId = 1, tripId = 0,
                androidId = "a", nfcIdentifier = "0012345678", dateTime = "2025-06-02T10:00:00Z", statusId = 1, latLong = null))
            db.passengerCheckinsDao().insert(PassengerCheckin(passengerId = 6, mobileTripId = trip, lineId = 1, tripId = 0,
                androidId = "a", nfcIdentifier = "0056789012", dateTime = "2025-06-02T10:05:00Z", statusId = 3, latLong = null))
            db.boardingDenialEventDao().insert(BoardingDenialEvent(eventUid = "e1", androidId = "a", reasonCode = "PASSAGEIRO_INATIVO",
                occurredUtc = "2025-06-02T10:05:00Z", passengerRef = "6", mobileTripId = trip.toLong()))
            db.boardingDenialEventDao().insert(BoardingDenialEvent(eventUid = "e2", androidId = "a", reasonCode = "NAO_CADASTRADO",
                occurredUtc = "2025-06-02T10:10:00Z", passengerRef = "0000000006", mobileTripId = trip.toLong()))
        }
        val boarding = Robolectric.buildActivity(Boarding::class.java).setup().get()
        val counter = boarding.findViewById<TextView>(R.id.tvBoardingCounter)
        // The counter loads asynchronously and starts at "0", so the test waits for it to change.
        TestHost.idleUntil { counter.text != "0" }
        assertEquals("1", counter.text) // the refused passenger's check-in row does not count
        boarding.findViewById<View>(R.id.boardingCounterBlock).performClick()
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Passageiros (1 embarcados)", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        val rows = dialog.findViewById<LinearLayout>(R.id.passengersContainer)
        // Each row is flattened to "outcome name note time" for matching.
        val shown = (0 until rows.childCount).map { i ->
            listOf(R.id.tvItemOutcome, R.id.tvItemName, R.id.tvItemNote, R.id.tvItemTime)
                .joinToString(" ") { rows.getChildAt(i).findViewById<TextView>(it).text }
        }
        // Four seeded records give three rows: Fabio's refused check-in and his PASSAGEIRO_INATIVO
        // denial appear as one row, and the unknown card's denial as its own.
        assertEquals(3, shown.size)
        // The hour is matched as any two digits because times are shown in local time; the minutes
        // match the stored UTC times.
        assertTrue(shown[0], Regex("✓ Ana Souza Liberado \\d\\d:00").matches(shown[0]))
        assertTrue(shown[1], Regex("✕ Fabio Nunes Passageiro inativo \\d\\d:05").matches(shown[1]))
        assertTrue(shown[2], Regex("✕ 0000000006 Não identificado \\d\\d:10").matches(shown[2])) // an unknown card, by its code
    }
}
