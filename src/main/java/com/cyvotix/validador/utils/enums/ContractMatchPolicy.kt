package com.cyvotix.validador.utils.enums

/**
 * Validação de contrato no embarque.
 *
 * Com [enforce] ativo, só autoriza quando [passengerContractId] e [tripContractId]
 * existem e coincidem.
 */
object ContractMatchPolicy {

    private const val DENIED_REASON = "Cartão de outro contrato"

    fun evaluate(
        passengerContractId: Int?,
        tripContractId: Int?,
        enforce: Boolean
    ): BoardingAuthorizationDecision {
        // Without enforcement the ids are not inspected, even when either is null.
        if (!enforce) return BoardingAuthorizationDecision.Authorized

        // A missing id on either side denies with the same reason as a mismatch instead of
        // authorizing.
        if (passengerContractId == null || tripContractId == null) {
            return BoardingAuthorizationDecision.Denied(DENIED_REASON)
        }

        return if (passengerContractId == tripContractId) {
            BoardingAuthorizationDecision.Authorized
        } else {
            BoardingAuthorizationDecision.Denied(DENIED_REASON)
        }
    }
}
