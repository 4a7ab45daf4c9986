/*
 * Checks which readiness items stay pending for each validator kind, and how the gate splits them.
 * Only NETWORK is a warning that still lets a trip open; any other pending item blocks.
 */
package com.cyvotix.validador.utils.status

import com.cyvotix.validador.utils.ValidatorKind
import com.cyvotix.validador.utils.status.ReadinessItem.BLE_READER
import com.cyvotix.validador.utils.status.ReadinessItem.BLUETOOTH
import com.cyvotix.validador.utils.status.ReadinessItem.GPS
import com.cyvotix.validador.utils.status.ReadinessItem.NETWORK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReadinessEvaluatorTest {
    /**
     * Wraps the four flags in a `DeviceReadiness` in the order Bluetooth, reader, GPS, network,
     * with BLE_READER as the default kind.
     */
    private fun pending(bt: Boolean, reader: Boolean, gps: Boolean, net: Boolean, kind: ValidatorKind = ValidatorKind.BLE_READER) =
        ReadinessEvaluator.pending(DeviceReadiness(bt, reader, gps, net), kind)

    @Test
    fun pendingItemsDependOnTheValidatorKind() {
        // With Bluetooth off, BLE_READER is not listed, because the reader is only pending once
        // Bluetooth is on (as the next line shows).
        assertEquals(listOf(BLUETOOTH, GPS, NETWORK), pending(bt = false, reader = false, gps = false, net = false))
        assertEquals(listOf(BLE_READER), pending(bt = true, reader = false, gps = true, net = true))
        // FIXED_V1 ignores Bluetooth and the reader entirely, so only GPS remains.
        assertEquals(listOf(GPS), pending(bt = false, reader = false, gps = false, net = true, kind = ValidatorKind.FIXED_V1))
        assertEquals(emptyList<ReadinessItem>(), pending(bt = true, reader = true, gps = true, net = true))
    }

    @Test
    fun onlyTheNetworkIsAWarning() {
        assertTrue(ReadinessGate.canOpenTrip(listOf(NETWORK)))
        // Only the reader is missing here, and that alone blocks opening a trip.
        assertFalse(ReadinessGate.canOpenTrip(DeviceReadiness(true, false, true, true), ValidatorKind.BLE_READER))
        // The same pending list splits into blocking items and warnings.
        assertEquals(listOf(GPS) to listOf(NETWORK), ReadinessGate.blocking(listOf(GPS, NETWORK)) to ReadinessGate.warnings(listOf(GPS, NETWORK)))
    }
}
