/*
 * Reads one flag through a caller-supplied lookup and holds no storage of its own.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.model.ContractConfiguration

/**
 * Resolves whether the contract configuration enables boarding restriction enforcement.
 */
object BoardingContractRestrictionConfig {
    const val ENFORCE_KEY = "boarding.contractRestriction.enforce"

    suspend fun isEnforced(
        contractId: Int,
        lookup: suspend (Int, String) -> ContractConfiguration?
    ): Boolean {
        val value = lookup(contractId, ENFORCE_KEY)?.value ?: return false
        // A missing entry or null value gives false; otherwise only "true", trimmed and in any
        // case, enables it, so " TRUE " passes but "1" does not.
        return value.trim().equals("true", ignoreCase = true)
    }
}
