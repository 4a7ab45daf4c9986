/*
 * Checks that the validator-config PIN gate opens only for an exact match of six digits, and that
 * an empty expected PIN, or the build's configured one, refuses the common guesses tried.
 */
package com.cyvotix.validador.ui.screens.settings.validatorConfig

import com.cyvotix.validador.BuildConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidatorConfigGateTest {
    @Test
    fun onlyTheExactSixDigitPinOpens() {
        assertTrue(ValidatorConfigGate.verify("482913", "482913"))
        assertFalse(ValidatorConfigGate.verify("482914", "482913"))
        // Equal pairs still fail here, so length and digits are checked and not just equality.
        assertFalse(ValidatorConfigGate.verify("48291", "48291"))
        assertFalse(ValidatorConfigGate.verify("4829130", "4829130"))
        assertFalse(ValidatorConfigGate.verify("48291a", "48291a"))
    }

    @Test
    fun anEmptyOrPlaceholderExpectedPinRefusesEverything() {
        assertFalse(ValidatorConfigGate.verify("", ""))
        assertFalse(ValidatorConfigGate.verify("000000", ""))
        listOf("000000", "123456", "999999").forEach { assertFalse(ValidatorConfigGate.verify(it, BuildConfig.VALIDATOR_CONFIG_PIN)) }
    }
}
