/*
 * Checks the fix rules in isolation: the classifier's quality ranking, and the gap detector's
 * once-per-outage reporting between fixes.
 */
package com.cyvotix.validador.utils.location

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The watcher's rules: how a fix is classified, and when the wait since the last fix is a gap. */
class FixRulesTest {
    /**
     * Any fix with the second flag set is MOCK whatever its accuracy. The third flag alone gives
     * DEGRADED even at 5 m. The accuracy limit is inclusive: 50 passes at a limit of 50, and 50.1
     * does not.
     */
    @Test fun classifierMarksMockThenCoarseThenImprecise() {
        assertEquals(FixQuality.VALID, FixClassifier.classify(50f, false, false, 50))
        assertEquals(FixQuality.DEGRADED, FixClassifier.classify(50.1f, false, false, 50))
        assertEquals(FixQuality.DEGRADED, FixClassifier.classify(5f, false, true, 50))
        assertEquals(FixQuality.MOCK, FixClassifier.classify(500f, true, true, 50))
    }

    @Test fun gapIsReportedOncePerOutageAndOnlyAfterAFix() {
        // The threshold is in seconds and the timestamps are in milliseconds, so a fix at 10_000
        // allows silence up to 40_000.
        val gaps = GapDetector(gapThresholdSeconds = 30)
        // With no fix seen yet, no wait counts as a gap.
        assertFalse(gaps.checkForGap(999_000))
        gaps.onFixReceived(10_000)
        // Exactly 30 s after the fix is still within the threshold. One millisecond later (40_001)
        // is the first gap.
        assertFalse(gaps.checkForGap(40_000))
        assertTrue(gaps.checkForGap(40_001))
        // The same outage is not reported twice. A new fix at 95_000 rearms the detector, and
        // 130_000 is 35 s after it.
        assertFalse(gaps.checkForGap(90_000))
        gaps.onFixReceived(95_000)
        assertTrue(gaps.checkForGap(130_000))
    }
}
