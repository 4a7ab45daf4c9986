/*
 * Sends two heartbeats through HeartbeatService to the backend that TestHost.useBackend sets up,
 * with a logged-in driver. Both carry the same asset name but come from two android ids. The test
 * then applies each answer to DevicePreferences. The asset name ends in System.nanoTime, so no
 * earlier run can already hold it. The first sender gets the name and the second is refused.
 */
package com.cyvotix.validador.data.services

import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.model.sync.ValidatorSyncRequest
import com.cyvotix.validador.utils.DevicePreferences
import java.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The heartbeat's answers against the stand-in and what each one applies. */
@RunWith(RobolectricTestRunner::class)
class HeartbeatServiceTest {
    @Test
    fun anAssetNameHeldByAnotherDeviceIsAConflictThatLeavesThePolicyAsSaved() {
        TestHost.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        TestHost.useBackend(app)
        val prefs = DevicePreferences.getInstance(app)
        TestHost.logInDriver(app)
        val asset = "BUS-${System.nanoTime()}"
        fun beat(androidId: String) = TestHost.await {
            HeartbeatService(app).sendHeartbeat(ValidatorSyncRequest(Instant.now().toString(), null, null, null, null,
                null, androidId, "2.7.1-lite", asset)).getOrThrow()
        }
        val accepted = beat("$asset-a")
        val conflict = beat("$asset-b") // 409: the name is held by the first device

        // Set to true beforehand, so the test can see that the conflict answer leaves this flag
        // alone while the accepted answer clears it.
        prefs.versionSyncBlocked = true
        conflict.applyTo(prefs, reEnrollWasSent = false)
        assertTrue(prefs.assetNameInUse)
        assertTrue(prefs.versionSyncBlocked)

        accepted.applyTo(prefs, reEnrollWasSent = false)
        assertFalse(prefs.assetNameInUse)
        assertFalse(prefs.versionSyncBlocked)
    }
}
