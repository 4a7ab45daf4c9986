package com.cyvotix.validador.utils.enums

/**
 * Decisão centralizada de autorização de embarque.
 */
sealed class BoardingAuthorizationDecision {
    object Authorized : BoardingAuthorizationDecision()

    /**
     * Boarding is allowed but carries a [reason], as for a passenger with a pending issue.
     */
    data class AuthorizedWithWarning(val reason: String) : BoardingAuthorizationDecision()

    /** [reason] é motivo de status/bloqueio ou mensagem do match de contrato. */
    data class Denied(val reason: String) : BoardingAuthorizationDecision()
}
