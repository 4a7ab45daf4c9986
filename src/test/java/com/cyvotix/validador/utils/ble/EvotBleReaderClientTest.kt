package com.cyvotix.validador.utils.ble

import android.bluetooth.BluetoothManager
import android.os.Looper
import com.cyvotix.validador.App
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.stubs.EvotReaderStandIn
import com.cyvotix.validador.utils.DevicePreferences
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** App's reader client against the reader stand-in: retries, link, card reads, identity, feedback, reconnect. */
@RunWith(RobolectricTestRunner::class)
class EvotBleReaderClientTest {
    /** Runs [block] on the main thread (where the Bluetooth callbacks land) while virtual time passes. */
    private fun <T> onMain(block: suspend () -> T): T {
        // The main looper only advances when idled, so the async block makes progress only inside
        // the loop below, 500 ms of virtual time per step up to the 30 000 limit. await then just
        // collects a finished result.
        val run = GlobalScope.async(Dispatchers.Main) { block() }
        TestHost.idleUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); run.isCompleted }
        return runBlocking { run.await() }
    }

    @Test fun appClientConnectsDeliversCardReadsAndWritesFeedback() {
        TestHost.freshProcess()
        val app = RuntimeEnvironment.getApplication() as App
        val prefs = DevicePreferences.getInstance(app)
        TestHost.grantPermissions(app)
        runBlocking {
            // Two attempts 500 ms apart keep the failing connect short, and that count appears in
            // the error message checked below.
            CompanySettingsRepository(app.database.companySettingDao())
                .refresh(mapOf("bleReader.connectAttempts" to "2", "bleReader.connectRetryDelayMs" to "500"), "2026-01-01T00:00:00Z")
        }
        val client = app.bleReaderClient

        shadowOf((app.getSystemService(BluetoothManager::class.java)).adapter).setEnabled(true)
        val missing = onMain { client.connect() }
        // With the adapter on but no reader installed, connect returns a failed Result rather than
        // throwing.
        assertTrue(missing.exceptionOrNull()!!.message!!.startsWith("Leitor EVOT não encontrado após 2 tentativas"))

        val reader = EvotReaderStandIn.install(app, "C0:FF:EE:00:00:01")
        assertTrue(onMain { client.connect() }.isSuccess)
        assertEquals(EvotBleReaderClient.ConnectionState.CONNECTED, client.state.value)
        // A successful connect stores the reader's MAC as the saved reader address.
        assertEquals(reader.mac, prefs.bleReaderAddress)

        val messages = CopyOnWriteArrayList<EvotBleMessage>()
        // Unconfined with UNDISPATCHED starts collecting at once on this thread, before any card
        // is presented.
        val listener = GlobalScope.launch(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { client.messages.collect { messages += it } }
        try {
            reader.presentCard("04A1B2C3")
            TestHost.idleUntil { messages.any { it.isAccessRequest } }
            assertEquals("04A1B2C3", messages.single { it.isAccessRequest }.uid)

            assertTrue(onMain { app.bleSender.send(ValidatorBleProtocol.whoami()) }.isSuccess)
            // The whoami reply fills in the reader MAC, firmware and model in preferences without
            // blocking, hence the wait.
            TestHost.idleUntil { prefs.bleReaderMac != null }
            assertEquals(listOf(reader.mac, "2.1.0", "EVOT-R1"), listOf(prefs.bleReaderMac, prefs.bleReaderFirmware, prefs.bleReaderModel))

            assertTrue(onMain { app.accessOutput.signalAccess(BoardingBleOutcome.AUTHORIZED, 7) }.isSuccess)
            assertTrue("{\"acesso\":\"ok\",\"v\":7}" in reader.written)

            reader.drop()
            TestHost.idleUntil { messages.any { it.event == EvotBleMessage.EVENT_DISCONNECTED } }
            // After the drop the client emits a disconnect message and then reconnects without
            // another connect call.
            TestHost.idleUntil { client.state.value == EvotBleReaderClient.ConnectionState.CONNECTED && reader.isConnected }
        } finally {
            listener.cancel()
            // Stops collecting before disconnecting, so neither the listener nor the link outlives
            // the test.
            client.disconnect()
        }
    }
}
