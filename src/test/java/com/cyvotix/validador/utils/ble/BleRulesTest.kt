/*
 * Unit tests of the reader link: how the frame assembler splits notification chunks into CRLF
 * frames, how the connect retry policy spaces attempts and decides when to scan, and which exact
 * frames the protocol writes.
 */
package com.cyvotix.validador.utils.ble

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The reader link's rules: frame reassembly, connect retries and the frames written to the reader. */
class BleRulesTest {
    @Test fun assemblerJoinsNotificationsIntoCrlfFrames() {
        val assembler = BleFrameAssembler()
        assertEquals(emptyList<String>(), assembler.append("{\"event\":\"access_"))
        // The tail of the first chunk completes a frame, and an empty frame between two CRLFs is
        // dropped. Leading spaces are trimmed, and the unterminated rest stays buffered.
        assertEquals(listOf("{\"event\":\"access_request\"}", "{\"a\":1}"), assembler.append("request\"}\r\n\r\n {\"a\":1}\r\n{\"b\""))
        // reset discards the buffered partial frame, so the next append starts clean.
        assembler.reset()
        assertEquals(listOf("{\"c\":2}"), assembler.append("{\"c\":2}\r\n"))
    }

    @Test fun retryPolicyWaitsLinearlyAndRescansAfterNoReader() {
        val policy = BleConnectRetryPolicy(attempts = 4, baseDelayMs = 500)
        // The delay is the base times the attempt number minus one, so attempt 3 waits 2 × 500 =
        // 1000 ms.
        assertEquals(listOf(0L, 500L, 1000L, 1500L), (1..4).map(policy::delayBeforeAttemptMs))
        assertTrue(policy.shouldScan(hasTargetAddress = false, previousOutcome = null))
        // A known address is retried without scanning after a plain failure, but after no response
        // or not found the policy rescans.
        assertFalse(policy.shouldScan(hasTargetAddress = true, previousOutcome = BleConnectOutcome.FAILED))
        assertTrue(policy.shouldScan(hasTargetAddress = true, previousOutcome = BleConnectOutcome.NO_RESPONSE))
        assertTrue(policy.shouldScan(hasTargetAddress = true, previousOutcome = BleConnectOutcome.NOT_FOUND))
        assertTrue(runCatching { BleConnectRetryPolicy(0, 0) }.isFailure)
    }

    @Test fun protocolFramesAndAcksByFirmware() {
        // The value sent is bounded: 15 goes out as 10 and -3 as 0.
        assertEquals("{\"acesso\":\"ok\",\"v\":10}\r\n", ValidatorBleProtocol.confirmation(BoardingBleOutcome.AUTHORIZED, 15))
        assertEquals("{\"acesso\":\"no\",\"v\":0}\r\n", ValidatorBleProtocol.confirmation(BoardingBleOutcome.DENIED, -3))
        assertEquals("{\"cmd\":\"time\",\"epoch\":1700000000}\r\n", ValidatorBleProtocol.timeAnchor(1_700_000_000))
        assertEquals(listOf("{\"cmd\":\"ack\",\"seq\":7}\r\n"), ValidatorBleProtocol.ackFrames(7, "2.4.1"))
        // The ack form follows the firmware string: "2.4.1" gets the cmd form, " 1b.3" the short
        // one, and "v2" both.
        assertEquals(listOf("{\"ack\":7}\r\n"), ValidatorBleProtocol.ackFrames(7, " 1b.3"))
        assertEquals(listOf("{\"cmd\":\"ack\",\"seq\":7}\r\n", "{\"ack\":7}\r\n"), ValidatorBleProtocol.ackFrames(7, "v2"))
        assertEquals("{\"acesso\":\"update\"}\r\n", ValidatorBleProtocol.updateMode())
    }
}
