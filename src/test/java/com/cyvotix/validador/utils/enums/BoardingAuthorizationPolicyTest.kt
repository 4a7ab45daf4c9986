/*
 * Checks passenger-status rules, where any status other than 0, 1 or 2, null included, is blocked.
 * Also checks the contract barrier, which denies a mismatched or missing card contract only when
 * the contract's configuration enforces it.
 */
package com.cyvotix.validador.utils.enums

import com.cyvotix.validador.data.model.ContractConfiguration
import com.cyvotix.validador.data.repository.BoardingContractRestrictionConfig
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision.Authorized
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision.AuthorizedWithWarning
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision.Denied
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BoardingAuthorizationPolicyTest {
    @Test
    fun statusDecidesAndUnknownStatusIsBlocked() {
        assertEquals(
            listOf(Denied("Passageiro inativo"), Authorized, AuthorizedWithWarning("Passageiro com pendência"),
                Denied("Passageiro bloqueado"), Denied("Passageiro bloqueado"), Denied("Passageiro bloqueado")),
            listOf(0, 1, 2, 3, 9, null).map { BoardingAuthorizationPolicy.evaluate(it) },
        )
    }

    @Test
    fun contractBarrierOnlyWhenTheContractEnforcesIt() {
        val wrong = Denied("Cartão de outro contrato")
        assertEquals(listOf(Authorized, Authorized, wrong, wrong),
            listOf(ContractMatchPolicy.evaluate(1, 2, false), ContractMatchPolicy.evaluate(1, 1, true),
                ContractMatchPolicy.evaluate(1, 2, true), ContractMatchPolicy.evaluate(1, null, true)))
        val config = mapOf(1 to " TRUE ", 2 to "1")
        val enforced = listOf(1, 2, 3).map { id ->
            runBlocking {
                // The lambda answers lookups by contract id and type from the map, and id 3 has no
                // entry, so it gets null.
                BoardingContractRestrictionConfig.isEnforced(id) { c, type ->
                    config[c]?.let { ContractConfiguration("cfg-$c", c, type, it, null, "") }
                }
            }
        }
        // " TRUE " counts as enforced, so the value is trimmed and read without regard to case,
        // while "1" and a missing entry do not count.
        assertEquals(listOf(true, false, false), enforced)
    }
}
