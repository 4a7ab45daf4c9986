/*
 * Drives the reader OTA coordinator against a local HTTP server and the system's network request,
 * both shadowed by Robolectric. A fake BLE sender and the pause/resume hooks append to `steps`,
 * and so does each progress report, so one list captures the order of the whole flow. The checks
 * cover the order of steps, that input is refused before anything starts, and that `resumeSync`
 * runs and the network callback is released after each later failure.
 */
package com.cyvotix.validador.utils.ota

import android.content.Context
import android.net.ConnectivityManager
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.stubs.ReaderOtaHttpStandIn
import com.cyvotix.validador.utils.ble.ValidatorBleSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The OTA steps in order, and that every failure after the pause still releases the network and resumes sync. */
@RunWith(RobolectricTestRunner::class)
class ReaderOtaCoordinatorTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Started per test instance and stopped in `stop`, so `received` and `firmwareReply` never
     * leak between tests.
     */
    private val ap = ReaderOtaHttpStandIn.start()
    private val steps = mutableListOf<String>()
    private val mac = "C0:FF:EE:00:00:01"

    @After fun stop() = ap.stop()

    /**
     * `bleWorks` makes the update command fail so the coordinator's tolerance of that failure can
     * be checked. `baseUrl` lets a test aim the HTTP upload elsewhere.
     */
    private fun coordinator(bleWorks: Boolean = true, baseUrl: String = ap.baseUrl) = ReaderOtaCoordinator(
        bleSender = object : ValidatorBleSender {
            override suspend fun send(payload: String): Result<Unit> {
                // Trimmed so a trailing line terminator in the payload does not enter the recorded
                // step.
                steps += "ble ${payload.trim()}"
                return if (bleWorks) Result.success(Unit) else Result.failure(IllegalStateException("leitor desconectado"))
            }
        },
        connector = ReaderSoftApConnector(context),
        pauseSync = { steps += "pause" },
        resumeSync = { steps += "resume" },
        baseUrl = baseUrl,
    )

    /**
     * Records each `Progress` by its `toString`, as in `Sending(fileName=ok.wav, index=1,
     * total=2)`.
     */
    private val progress: (ReaderOtaCoordinator.Progress) -> Unit = { steps += it.toString() }

    /**
     * A 45-byte WAV: 44 header bytes declaring PCM mono at 44100 Hz with `bits` per sample, then
     * one data byte. The RIFF size is 37, the 45 bytes minus the 8-byte RIFF header.
     */
    private fun wav(bits: Short = 8): ByteArray = java.nio.ByteBuffer.allocate(45).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(37).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(44_100).putInt(44_100).putShort(1).putShort(bits).put("data".toByteArray()).putInt(1).put(0).array()

    /** Runs [call] while the reader's network is offered ([join]) or refused, as the system answers the request. */
    private fun <T> withNetwork(join: Boolean = true, call: suspend () -> T): T {
        // The call runs on IO so this thread stays free to answer the network request the
        // coordinator makes.
        val running = GlobalScope.async(Dispatchers.IO) { call() }
        // To refuse, the test waits for the callback registered from inside
        // `ReaderSoftApConnector` and calls `onUnavailable` on it, just as the system would when
        // it cannot join.
        if (join) TestHost.idleUntil { ap.joinWhenAsked(context) } else TestHost.idleUntil {
            shadowOf(cm).networkCallbacks.firstOrNull { it.javaClass.enclosingClass == ReaderSoftApConnector::class.java }
                ?.let { it.onUnavailable(); true } ?: false
        }
        // The call has already reached the network step, so this only waits for the rest of the
        // flow.
        return runBlocking { running.await() }
    }

    /**
     * Holds only if the connector unregistered its callback, meaning the network request was
     * released.
     */
    private fun noNetworkHeld() = assertTrue(shadowOf(cm).networkCallbacks.none { it.javaClass.enclosingClass == ReaderSoftApConnector::class.java })

    @Test
    fun audiosGoInOrderBetweenPauseAndResume() {
        // The BLE sender fails here, yet the upload succeeds and both files still go out.
        val result = withNetwork { coordinator(bleWorks = false).uploadAudios(mac, listOf(
            ReaderOtaCoordinator.AudioFile("ok.wav", wav()), ReaderOtaCoordinator.AudioFile("no.wav", wav())), progress) }
        assertTrue(result.isSuccess)
        // The BLE update command failing is only logged: the reader may already be in update mode.
        assertEquals(listOf("pause", "EnteringUpdateMode", "ble {\"acesso\":\"update\"}", "WaitingNetwork",
            "Sending(fileName=ok.wav, index=1, total=2)", "Sending(fileName=no.wav, index=2, total=2)", "Finishing", "resume"), steps)
        // The server received both files in the order they were given.
        assertEquals(listOf("ok.wav", "no.wav"), ap.received.map { it.fileName })
        noNetworkHeld()
    }

    @Test
    fun nothingStartsWithoutAReaderOrWithABadWav() {
        // A blank identifier and a 16-bit WAV are both refused before any step runs.
        val noMac = runBlocking { coordinator().uploadAudios(" ", listOf(ReaderOtaCoordinator.AudioFile("ok.wav", wav())), progress) }
        assertTrue(noMac.exceptionOrNull()!!.message!!.startsWith("Identificador do equipamento desconhecido"))
        val badWav = runBlocking { coordinator().uploadAudios(mac, listOf(ReaderOtaCoordinator.AudioFile("bip.wav", wav(16))), progress) }
        assertTrue(badWav.exceptionOrNull()!!.message!!.startsWith("bip.wav: o leitor só toca"))
        // Not even `pause` ran, so neither failure needs a matching resume.
        assertEquals(emptyList<String>(), steps)
    }

    @Test
    fun failuresAfterThePauseStillResume() {
        // The network is refused after the pause, and the failure still ends with `resume`.
        val refused = withNetwork(join = false) { coordinator().uploadAudios(mac, listOf(ReaderOtaCoordinator.AudioFile("ok.wav", wav())), progress) }
        assertTrue(refused.exceptionOrNull()!!.message!!.startsWith("Não foi possível conectar à rede EVOT_BLE_C0:FF:EE:00:00:01"))
        assertEquals("resume", steps.last())

        steps.clear()
        // Any reply other than the expected success word makes the firmware update fail, with the
        // reply quoted in the message.
        ap.firmwareReply = "FALHA"
        val rejected = withNetwork { coordinator().updateFirmware(mac, byteArrayOf(1, 2, 3), "fw.bin", progress) }
        assertEquals("o equipamento respondeu \"FALHA\" (esperado SUCESSO)", rejected.exceptionOrNull()!!.message)
        // The firmware counts as one file (index 1 of 1), and `resume` still follows the rejected
        // reply.
        assertEquals(listOf("Sending(fileName=fw.bin, index=1, total=1)", "resume"), steps.takeLast(2))

        steps.clear()
        // An upload whose HTTP target cannot be reached must still fail cleanly, resume sync and
        // release the network.
        val unreachable = withNetwork { coordinator(baseUrl = "http://127.0.0.1:9").uploadAudios(mac,
            listOf(ReaderOtaCoordinator.AudioFile("ok.wav", wav())), progress) }
        assertTrue(unreachable.isFailure)
        assertEquals("resume", steps.last())
        noNetworkHeld()
    }
}
