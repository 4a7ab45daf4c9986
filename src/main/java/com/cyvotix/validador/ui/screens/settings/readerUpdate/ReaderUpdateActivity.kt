/*
 * Lets the user pick a firmware binary or a set of audio files, reads their bytes off the main
 * thread and hands them, with the reader's MAC, model and firmware from DevicePreferences, to
 * ReaderOtaCoordinator. Both buttons are disabled while a transfer runs and recomputed when it
 * ends, from Android support and whether a MAC is stored. Progress callbacks are moved onto the UI
 * thread before touching the status text. devicePrefs must be assigned in onCreateBase before the
 * lazy coordinator is first read, and the shared connector is released in onDestroy.
 */
package com.cyvotix.validador.ui.screens.settings.readerUpdate

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ota.ReaderOtaCatalog
import com.cyvotix.validador.utils.ota.ReaderOtaCoordinator
import com.cyvotix.validador.utils.ota.ReaderSoftApConnector
import com.cyvotix.validador.utils.setupFullscreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Atualização de firmware/áudios do equipamento leitor pelo próprio app: um botão para enviar o
 * firmware e outro para enviar os áudios, ambos pelo [ReaderOtaCoordinator], que conecta
 * temporariamente à rede do equipamento ([ReaderSoftApConnector]).
 *
 * O sincronismo periódico fica pausado durante o processo. Não exige sessão de motorista.
 */
class ReaderUpdateActivity : BaseActivity() {

    /**
     * Shows the header, then each progress step, then the final outcome; each write replaces the
     * previous text.
     */
    private lateinit var statusText: TextView
    private lateinit var firmwareButton: Button
    private lateinit var audioButton: Button

    /**
     * The same connector instance is given to the coordinator and released in onDestroy, so both
     * act on one connection.
     */
    private val connector by lazy { ReaderSoftApConnector(this) }

    /**
     * Assigned in onCreateBase; the lazy coordinator reads it, so the coordinator must not be
     * touched earlier.
     */
    private lateinit var devicePrefs: DevicePreferences

    /** Orquestrador OTA; pausa o sincronismo periódico enquanto a transferência acontece. */
    private val coordinator by lazy {
        // The base URL is fixed on first access: a stored readerOtaBaseUrl wins, otherwise
        // ReaderOtaCatalog.BASE_URL; later preference changes are not seen by this instance.
        val app = application as App
        ReaderOtaCoordinator(
            bleSender = app.bleSender,
            connector = connector,
            pauseSync = { app.syncService.stopPeriodicSync() },
            resumeSync = { app.syncService.startPeriodicSync() },
            baseUrl = devicePrefs.readerOtaBaseUrl ?: ReaderOtaCatalog.BASE_URL
        )
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; a cancelled picker yields null and nothing happens.
     */
    private val pickFirmware = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> uri?.let { sendFirmware(it) } }

    /**
     * A cancelled multi-picker returns an empty list, which is ignored.
     */
    private val pickAudios = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris -> if (uris.isNotEmpty()) sendAudios(uris) }

    /**
     * devicePrefs is set before buildLayout and refreshHeader because refreshHeader reads it and
     * the views it updates come from buildLayout.
     */
    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen()
        devicePrefs = DevicePreferences.getInstance(this)
        setContentView(buildLayout())
        refreshHeader()
    }

    override fun requiresDriverSession() = false

    private fun buildLayout(): View {
        // Local helpers keep the hand-built layout short; padding values are raw pixels.
        fun label(text: String): TextView = TextView(this).apply {
            this.text = text
            textSize = 13f
            setPadding(0, 0, 0, 24)
        }
        fun button(text: String, action: () -> Unit): Button = Button(this).apply {
            this.text = text
            setOnClickListener { action() }
        }

        statusText = label("")
        firmwareButton = button("Enviar firmware (.bin)") {
            // The wildcard type is listed as well, so files the provider reports under another
            // MIME type can still be chosen.
            pickFirmware.launch(arrayOf("application/octet-stream", "*/*"))
        }
        audioButton = button("Enviar áudios (.wav)") {
            pickAudios.launch(arrayOf("audio/wav", "audio/x-wav", "*/*"))
        }

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 96, 48, 48)
            addView(TextView(this@ReaderUpdateActivity).apply {
                text = "Atualizar equipamento leitor"
                textSize = 20f
                setPadding(0, 0, 0, 16)
            })
            addView(statusText)
            addView(firmwareButton)
            addView(audioButton)

            addView(TextView(this@ReaderUpdateActivity).apply {
                text = "Os áudios do catálogo (${ReaderOtaCatalog.AUDIO_CATALOG.joinToString(", ")}) " +
                    "valem imediatamente, sem reiniciar o equipamento. Formato obrigatório: " +
                    "PCM mono 8 bits 44100 Hz."
                textSize = 12f
                setPadding(0, 16, 0, 16)
            })

            addView(button("Voltar") { finish() })
        }

        // Wrapping in a ScrollView keeps the buttons reachable when the text is taller than the
        // screen.
        return ScrollView(this).apply { addView(root) }
    }

    private fun refreshHeader() {
        val mac = devicePrefs.bleReaderMac
        // The branches are checked in order, so an unsupported Android version is reported even
        // when no MAC is stored.
        val text = when {
            !ReaderSoftApConnector.isSupported() ->
                "Este aparelho tem Android ${Build.VERSION.RELEASE}. A atualização pelo app " +
                    "exige Android 10 ou superior — use o procedimento manual."
            mac.isNullOrBlank() ->
                "Equipamento ainda não identificado. Conecte o leitor e use \"Consultar " +
                    "equipamento\" nas Configurações do Validador antes de atualizar."
            else ->
                "Equipamento: ${ReaderOtaCatalog.splitMac(mac)} " +
                    "(firmware ${devicePrefs.bleReaderFirmware ?: "desconhecido"})\n" +
                    "Rede que será usada: ${ReaderOtaCatalog.ssidFor(
                        mac, devicePrefs.bleReaderModel, devicePrefs.bleReaderFirmware
                    )}\n\n" +
                    "Durante o envio o aparelho entra na rede do equipamento e fica sem " +
                    "internet; o sincronismo é retomado ao final. O sistema vai pedir " +
                    "confirmação para conectar."
        }
        statusText.text = text

        val supported = ReaderSoftApConnector.isSupported()
        val hasEquipment = !mac.isNullOrBlank()
        // Same enablement rule as refreshButtonsAfterRun: both a supported Android version and a
        // known MAC are needed.
        firmwareButton.isEnabled = supported && hasEquipment
        audioButton.isEnabled = supported && hasEquipment
    }

    // ─── transferências ──────────────────────────────────────────────────────

    private fun sendFirmware(uri: Uri) {
        // If the MAC was cleared since the header was drawn, the method returns without entering
        // the busy state.
        val mac = devicePrefs.bleReaderMac ?: return
        val name = displayName(uri) ?: "firmware.bin"
        // Disabling the buttons before launching keeps a second tap from starting a parallel
        // transfer.
        setBusy(true)
        lifecycleScope.launch {
            // readBytes returns null for any read failure, which ends the run with a message
            // instead of calling the coordinator.
            val bytes = withContext(Dispatchers.IO) { readBytes(uri) }
            if (bytes == null) {
                finishWith("Não foi possível ler o arquivo escolhido.")
                return@launch
            }
            // The coordinator's Result is folded into one message; finishWith then shows it and
            // restores the buttons.
            finishWith(
                coordinator.updateFirmware(
                    mac = mac,
                    binary = bytes,
                    fileName = name,
                    onProgress = { showProgress(it) },
                    model = devicePrefs.bleReaderModel,
                    firmware = devicePrefs.bleReaderFirmware
                ).fold(
                    onSuccess = { "Firmware enviado. O equipamento reiniciou — reconecte o " +
                        "leitor e confira a versão nas Configurações do Validador." },
                    onFailure = { "Falha: ${describe(it)}" }
                )
            )
        }
    }

    private fun sendAudios(uris: List<Uri>) {
        val mac = devicePrefs.bleReaderMac ?: return
        setBusy(true)
        lifecycleScope.launch {
            val files = withContext(Dispatchers.IO) {
                uris.mapNotNull { uri ->
                    readBytes(uri)?.let { ReaderOtaCoordinator.AudioFile(displayName(uri) ?: "audio.wav", it) }
                }
            }
            // mapNotNull drops unreadable files, so a size mismatch means at least one failed;
            // e.g. 3 picked and 1 unreadable gives 2 against 3, and nothing is sent.
            if (files.size != uris.size) {
                finishWith("Não foi possível ler todos os arquivos escolhidos.")
                return@launch
            }
            finishWith(
                coordinator.uploadAudios(
                    mac = mac,
                    files = files,
                    onProgress = { showProgress(it) },
                    model = devicePrefs.bleReaderModel,
                    firmware = devicePrefs.bleReaderFirmware
                ).fold(
                    onSuccess = { "Áudios enviados (${files.size})." },
                    onFailure = { "Falha: ${describe(it)}" }
                )
            )
        }
    }

    /**
     * runOnUiThread is used because the coordinator may report progress from a background thread;
     * the when covers each Progress subtype listed here.
     */
    private fun showProgress(progress: ReaderOtaCoordinator.Progress) = runOnUiThread {
        statusText.text = when (progress) {
            is ReaderOtaCoordinator.Progress.EnteringUpdateMode ->
                "Colocando o equipamento em modo de atualização..."
            is ReaderOtaCoordinator.Progress.WaitingNetwork ->
                "Aguardando a rede do equipamento. Aceite o pedido de conexão que aparecer na tela."
            is ReaderOtaCoordinator.Progress.Sending ->
                "Enviando ${progress.fileName} (${progress.index} de ${progress.total})... " +
                    "não desligue o equipamento."
            is ReaderOtaCoordinator.Progress.Rebooting -> "Gravado. O equipamento está reiniciando..."
            is ReaderOtaCoordinator.Progress.Finishing -> "Concluindo e voltando à rede normal..."
        }
    }

    /**
     * A null or blank message falls back to the exception's simple class name, e.g. an exception
     * thrown with an empty message is shown as its class name.
     */
    private fun describe(error: Throwable): String =
        error.message?.takeIf { it.isNotBlank() } ?: error.javaClass.simpleName

    private fun setBusy(busy: Boolean) {
        firmwareButton.isEnabled = !busy
        audioButton.isEnabled = !busy
    }

    /**
     * setBusy(false) enables both buttons and refreshButtonsAfterRun then disables them again when
     * support or the MAC is missing, so the final state follows the header rule.
     */
    private fun finishWith(message: String) {
        statusText.text = message
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        setBusy(false)
        refreshButtonsAfterRun()
    }

    private fun refreshButtonsAfterRun() {
        val enabled = ReaderSoftApConnector.isSupported() && !devicePrefs.bleReaderMac.isNullOrBlank()
        firmwareButton.isEnabled = enabled
        audioButton.isEnabled = enabled
    }

    /**
     * Any exception, or a null stream from the resolver, yields null; the whole file is loaded
     * into memory.
     */
    private fun readBytes(uri: Uri): ByteArray? = runCatching {
        contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }.getOrNull()

    /**
     * A missing DISPLAY_NAME column, an empty cursor or any query exception yields null, and
     * callers then use a default file name.
     */
    private fun displayName(uri: Uri): String? = runCatching {
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    }.getOrNull()

    override fun onDestroy() {
        // The connector is released before the base class tears down; touching the lazy property
        // here creates it if it was never used.
        connector.release()
        super.onDestroy()
    }
}
