/*
 * Maps a passenger status to a boarding decision: active passengers board, those with a pending
 * issue board with a warning, and inactive or blocked ones are denied.
 */
package com.cyvotix.validador.utils.enums

/**
 * Autorização de embarque a partir do status do passageiro.
 */
object BoardingAuthorizationPolicy {

    fun evaluate(status: PassengerStatus): BoardingAuthorizationDecision =
        when (status) {
            PassengerStatus.ACTIVE -> BoardingAuthorizationDecision.Authorized
            PassengerStatus.WARNING -> BoardingAuthorizationDecision.AuthorizedWithWarning(
                "Passageiro com pendência"
            )
            PassengerStatus.INACTIVE -> BoardingAuthorizationDecision.Denied("Passageiro inativo")
            PassengerStatus.NOT_ALLOWED -> BoardingAuthorizationDecision.Denied(
                "Passageiro bloqueado"
            )
        }

    /**
     * Null or unknown codes resolve to NOT_ALLOWED through fromCode, so they yield
     * Denied("Passageiro bloqueado").
     */
    fun evaluate(statusCode: Int?): BoardingAuthorizationDecision =
        evaluate(PassengerStatus.fromCode(statusCode))
}
