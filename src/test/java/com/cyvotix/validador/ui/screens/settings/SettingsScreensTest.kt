/*
 * Exercises each Settings screen under Robolectric by the route a user takes: Home's button starts
 * SettingsActivity, a row of its list is tapped, and the started intent builds the target
 * activity. Each test starts from a fresh process with a logged-in driver, then drives the screen
 * with clicks. It asserts on toasts, dialogs, DevicePreferences, database rows, files, and the
 * lines written to the BLE reader or received by the OTA HTTP server. Views are found by walking
 * the decor view, and asynchronous work is awaited with TestHost.idleUntil.
 */
package com.cyvotix.validador.ui.screens.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyvotix.validador.App
import com.cyvotix.validador.R
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.local.CryptoManager
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.stubs.EvotReaderStandIn
import com.cyvotix.validador.stubs.ReaderOtaHttpStandIn
import com.cyvotix.validador.ui.screens.home.HomeActivity
import com.cyvotix.validador.ui.screens.settings.bleReader.BleReaderActivity
import com.cyvotix.validador.ui.screens.settings.facialSettings.FacialSettings
import com.cyvotix.validador.ui.screens.settings.readerUpdate.ReaderUpdateActivity
import com.cyvotix.validador.ui.screens.settings.validatorConfig.ValidatorConfigActivity
import com.cyvotix.validador.ui.screens.syncDiagnostics.SyncDiagnosticsActivity
import com.cyvotix.validador.utils.DevicePreferences
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Settings screens, each opened from SettingsActivity as Home opens it. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * Cast to App because the tests reach App-level members through it.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val db get() = AppDatabase.getDatabase(app)
    private val prefs get() = DevicePreferences.getInstance(app)

    @Before
    fun driverLoggedIn() {
        TestHost.freshProcess()
        TestHost.useBackend(app)
        TestHost.grantPermissions(app)
        TestHost.logInDriver(app)
    }

    /**
     * Pre-order walk: the view itself first, then each child's subtree in child order; a non-group
     * yields only itself.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Matches the exact button text and throws if no button has it, so a renamed button fails
     * loudly.
     */
    private fun Activity.button(text: String) = window.decorView.all().filterIsInstance<Button>().first { it.text.toString() == text }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Idles the main looper so work posted by the click handler runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settings as Home opens it (j15); the item at [position] tapped; the screen it starts, set up. */
    private fun <T : Activity> fromSettings(position: Int, screen: Class<T>): T {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.settingsRecyclerView)
        // Measures and lays the list out so its view holders exist; before layout,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        // Positions map to screens as checked in settingsListOpensEachScreenAndBackGoesHome: 0
        // facial, 1 sync diagnostics, 2 validator config, 3 BLE reader.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Behind the PIN gate: the screen's own post-gate steps, as its "Entrar" runs them on the right PIN. */
    private fun validatorConfigBehindGate(): ValidatorConfigActivity {
        val screen = fromSettings(2, ValidatorConfigActivity::class.java)
        // Dismisses the PIN dialog without entering a PIN.
        ShadowDialog.getLatestDialog().dismiss()
        // Calls a private no-argument method of the screen by name.
        fun step(name: String) = ValidatorConfigActivity::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(screen)
        screen.setContentView(step("buildLayout") as View)
        // buildLayout must run first, since refreshEquipment and observeReader work on the views
        // it creates.
        step("refreshEquipment"); step("observeReader")
        return screen
    }

    private fun connectedReader(): EvotReaderStandIn {
        // The reader must be installed before Connect is tapped; it stays connected for the next
        // screen opened in the same test.
        val reader = EvotReaderStandIn.install(app, "C0:FF:EE:00:00:01")
        val ble = fromSettings(3, BleReaderActivity::class.java)
        ble.findViewById<View>(R.id.btnConnect).performClick()
        TestHost.idleUntil { ble.findViewById<TextView>(R.id.tvStatus).text.toString() == "Conectado" }
        return reader
    }

    @Test
    fun settingsListOpensEachScreenAndBackGoesHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnConfiguracoes).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.settingsRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        // Taps every row in turn and records which activity each one starts.
        val opened = (0 until list.adapter!!.itemCount).map { i ->
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            shadowOf(settings).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(FacialSettings::class.java, SyncDiagnosticsActivity::class.java, ValidatorConfigActivity::class.java,
            BleReaderActivity::class.java).map { it.name }, opened)
        settings.findViewById<View>(R.id.backButton).performClick()
        // Back starts Home and finishes Settings, rather than only finishing.
        assertEquals(HomeActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun facialTemplatesDownloadGenerateViewClear() {
        // Every device has an ANDROID_ID; the row keeps it as its device.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // The passengers as the initial load stores them (stubs/backend/data.json, photoUrl "<id>.png").
        runBlocking { db.passengerDao().upsertAll((1..3).map { Passenger(it, "P$it", null, null, null, null, 1, "$it.png", 1, null, null, null, null, true) }) }
        prefs.facialPhotosUrl = TestHost.backendUrl + "/facial/photos.zip"
        val facial = fromSettings(0, FacialSettings::class.java)

        facial.button("Realizar Download").performClick()
        TestHost.idleUntil { toast() == "Download e extração concluídos!" }
        // A completed download sets backupImages and extracts the photos into facial_passengers.
        assertTrue(prefs.backupImages)
        assertEquals(listOf("1.png", "2.png", "3.png"), File(facial.filesDir, "facial_passengers").list()!!.sorted())

        facial.button("Gerar FaceToken").performClick()
        TestHost.idleUntil { toast()?.startsWith("Processamento concluído") == true }
        // The toast reports the result as "n/3", and the count n is taken from it.
        val generated = Regex("(\\d+)/3").find(toast()!!)!!.groupValues[1].toInt()
        assertEquals(toast(), 3, generated) // each stand-in photo is a face
        TestHost.idleUntil { runBlocking { db.passengerWithFaceTokenDao().getAll().first() }.size == generated }
        runBlocking { db.passengerWithFaceTokenDao().getAll().first() }.forEach { row ->
            val plain = CryptoManager.decrypt(row.faceToken)
            assertNotEquals(plain, row.faceToken)
            assertEquals(CryptoManager.blindIndex(plain), row.faceTokenHash)
        }

        facial.button("Visualizar FaceTokens").performClick()
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(message.any { it.startsWith("Total: $generated faceTokens") })

        facial.button("Limpar FaceTokens").performClick()
        TestHost.idleUntil { runBlocking { db.passengerWithFaceTokenDao().getAll().first() }.isEmpty() }
    }

    @Test
    fun syncDiagnosticsBannerFromPendingCounts() {
        val diagnostics = fromSettings(1, SyncDiagnosticsActivity::class.java)
        val texts = { diagnostics.window.decorView.all().filterIsInstance<TextView>().map { it.text.toString() } }
        // With nothing pending, the banner reads "PRONTO PARA TROCA".
        TestHost.idleUntil { texts().any { it.startsWith("PRONTO PARA TROCA") } }
        assertTrue(texts().any { it.startsWith("Relógio do aparelho:") })

        // A trip with an end time but no server id counts as one pending sync item, which flips
        // the banner once Atualizar reloads the counts.
        runBlocking { db.tripDao().insert(Trip(id = null, lineId = null, lineHourId = null, vehicleId = null, driverId = 1,
            startTripGmt = null, startLocation = null, otherVehicle = null, androidId = null, endLocation = null, endTripGmt = "2025-06-02T10:00:00Z")) }
        diagnostics.button("Atualizar").performClick()
        TestHost.idleUntil { texts().any { it == "NÃO TROQUE ESTE DEVICE AINDA\n1 pendência(s) de sync" } }
        assertTrue(texts().any { it.startsWith("Viagens aguardando criação no servidor: 1\n") })
    }

    @Test
    fun validatorConfigRefusesAWrongPinAndWorksBehindIt() {
        val gate = fromSettings(2, ValidatorConfigActivity::class.java)
        val pinDialog = ShadowDialog.getLatestDialog()
        // The PIN dialog has a single text field.
        pinDialog.window!!.decorView.all().filterIsInstance<EditText>().single().setText("123456")
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("PIN inválido", toast())
        // A wrong PIN shows the toast and opens a new PIN dialog; no SeekBar means the settings
        // layout was never built.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotEquals(pinDialog, ShadowDialog.getLatestDialog())
        assertTrue(gate.window.decorView.all().none { it is SeekBar })

        // Connects the reader first, so the test button below has a link to write to.
        val reader = connectedReader()
        val screen = validatorConfigBehindGate()
        val bar = screen.window.decorView.all().filterIsInstance<SeekBar>().single()
        // Calls the listener directly with progress 3, marked as from the user, which sets the
        // override to 3.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 3, true)
        assertEquals(3, prefs.validatorVolumeOverride)
        screen.button("Testar: Autorizado").performClick()
        // The "ok" message sent to the reader carries the override as "v":3.
        TestHost.idleUntil { "{\"acesso\":\"ok\",\"v\":3}" in reader.written }
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTestTitle) != null }
        assertEquals("Mensagem enviada ao equipamento", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTestTitle).text.toString())
        screen.button("Usar volume padrão").performClick()
        // Resetting to the default volume clears the override to null.
        assertEquals(null, prefs.validatorVolumeOverride)
    }

    @Test
    fun bleReaderConnectTestCardForget() {
        val reader = EvotReaderStandIn.install(app, "C0:FF:EE:00:00:01")
        val ble = fromSettings(3, BleReaderActivity::class.java)
        val status = ble.findViewById<TextView>(R.id.tvStatus)
        assertEquals("Desconectado", status.text.toString())
        ble.findViewById<View>(R.id.btnTestCard).performClick()
        // Testing a card with no connection only raises a toast.
        assertEquals("Conecte o leitor primeiro", toast())

        ble.findViewById<View>(R.id.btnConnect).performClick()
        TestHost.idleUntil { status.text.toString() == "Conectado" && toast() == "Leitor conectado!" }
        assertEquals("Leitor pareado: C0:FF:EE:00:00:01", ble.findViewById<TextView>(R.id.tvPairedInfo).text.toString())

        ble.findViewById<View>(R.id.btnTestCard).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        reader.presentCard("4E61BC00")
        // The last-read line appears once the card is handled, by which time the test dialog holds
        // the same values.
        TestHost.idleUntil { ble.findViewById<TextView>(R.id.tvLastRead).visibility == View.VISIBLE }
        // The dialog shows the converted number and the raw UID separately.
        assertEquals("0012345678", dialog.findViewById<TextView>(R.id.tvTestValue).text.toString())
        assertEquals("uid bruto: 4E61BC00", dialog.findViewById<TextView>(R.id.tvTestRaw).text.toString())
        assertEquals("Último cartão lido: 0012345678 (uid bruto: 4E61BC00)", ble.findViewById<TextView>(R.id.tvLastRead).text.toString())

        ble.findViewById<View>(R.id.btnForget).performClick()
        TestHost.idleUntil { status.text.toString() == "Desconectado" }
        // Forgetting disconnects the reader and clears the stored address, so the next Connect
        // scans again.
        assertEquals(null, prefs.bleReaderAddress)
        assertEquals("Nenhum leitor pareado ainda — conectar fará um scan", ble.findViewById<TextView>(R.id.tvPairedInfo).text.toString())
    }

    @Test
    fun readerUpdateSendsAudiosOverTheReadersWifi() {
        val reader = connectedReader()
        val ap = ReaderOtaHttpStandIn.start()
        prefs.readerOtaBaseUrl = ap.baseUrl
        val config = validatorConfigBehindGate()
        config.button("Consultar equipamento").performClick()
        // "Consultar equipamento" queries the reader and stores its MAC, which update mode needs.
        TestHost.idleUntil { prefs.bleReaderMac != null }
        config.button("Modo update").performClick()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // Confirming update mode sends the update command to the reader and then starts
        // ReaderUpdateActivity.
        TestHost.idleUntil { shadowOf(config).peekNextStartedActivity() != null }
        assertTrue("{\"acesso\":\"update\"}" in reader.written)
        val update = Robolectric.buildActivity(ReaderUpdateActivity::class.java, shadowOf(config).nextStartedActivity).setup().get()

        val wav = File(update.cacheDir, "ok.wav").apply { writeBytes(wav8BitMono44100()) }
        update.button("Enviar áudios (.wav)").performClick()
        // Answers the screen's file-pick request with the WAV file, as a picker would.
        shadowOf(update).receiveResult(shadowOf(update).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(wav)))
        // Waits until the screen asks to join the reader's network and the test has joined it.
        TestHost.idleUntil { ap.joinWhenAsked(update) }
        TestHost.idleUntil { toast() == "Áudios enviados (1)." }
        // The update command is sent twice: once from the confirm dialog and once before the
        // upload.
        assertEquals(2, reader.written.count { it == "{\"acesso\":\"update\"}" })
        val upload = ap.received.single()
        // A file:// pick has no display name, so the screen sends it as "audio.wav".
        assertEquals(listOf("/upload", "file", "audio.wav"), listOf(upload.path, upload.field, upload.fileName))
        assertTrue(upload.bytes.contentEquals(wav.readBytes()))
        // The send button is enabled again after a completed upload.
        assertTrue(update.button("Enviar áudios (.wav)").isEnabled)
        ap.stop()
    }

    /** A one-sample WAV: PCM, mono, 44100 Hz, 8 bits. */
    private fun wav8BitMono44100(): ByteArray = java.nio.ByteBuffer.allocate(45).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(37).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(44_100).putInt(44_100).putShort(1).putShort(8).put("data".toByteArray()).putInt(1).put(0x80.toByte()).array()
}
