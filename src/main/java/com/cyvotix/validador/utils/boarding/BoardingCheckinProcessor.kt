/*
 * Turns one card read into a Decision that drives the UI severity, the BLE confirmation outcome
 * and whether a check-in is stored. decide tests in a fixed order, and the first match wins:
 * duplicate, then the local passenger-status gate, then the contract decision, then the gate's
 * warning. unknownCard covers a card with no record on this validator. Decision derives boards and
 * the persisted status id only from severity and registerCheckin.
 */
package com.cyvotix.validador.utils.boarding

import com.cyvotix.validador.utils.ble.BoardingBleOutcome
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision
import com.cyvotix.validador.utils.enums.BoardingAuthorizationPolicy
import com.cyvotix.validador.utils.enums.PassengerStatus

/**
 * Decide severidade/feedback de UI para o embarque (decisão pura, sem Compose).
 *
 * [BoardingFeedbackSeverity.BLOCKED] nunca embarca ([Decision.boards]). Se o gate
 * de contrato negar, o resultado é bloqueado mesmo com o passageiro autorizado.
 */
internal object BoardingCheckinProcessor {

    /**
     * @param alreadyBoarded já existe check-in para (passageiro, viagem).
     * @param passengerStatusCode status atual do passageiro (nullable = desconhecido).
     * @param contractDecision decisão do gate de contrato.
     */
    fun decide(
        alreadyBoarded: Boolean,
        passengerStatusCode: Int?,
        contractDecision: BoardingAuthorizationDecision,
    ): Decision {
        // Checked before any status gate, so a repeat read gives WARNING with no new check-in even
        // if the passenger's status would now be denied; registerCheckin false keeps boards false
        // despite the WARNING severity.
        if (alreadyBoarded) {
            return Decision(
                severity = BoardingFeedbackSeverity.WARNING,
                statusLabel = "Duplicado — já embarcado nesta viagem",
                bleOutcome = BoardingBleOutcome.DUPLICATE,
                registerCheckin = false,
            )
        }

        // The local gate sees only the status code, and contractDecision is consulted only after
        // this gate passes, so a local denial's reason and reason code take precedence over a
        // contract denial.
        val gate = BoardingAuthorizationPolicy.evaluate(passengerStatusCode)
        if (gate is BoardingAuthorizationDecision.Denied) {
            // The denial is still recorded (registerCheckin true) but BLOCKED keeps boards false,
            // and persistedStatusId maps it to NOT_ALLOWED.
            return Decision(
                severity = BoardingFeedbackSeverity.BLOCKED,
                statusLabel = "Recusado: ${gate.reason}",
                bleOutcome = BoardingBleOutcome.DENIED,
                registerCheckin = true,
                denialReasonCode =
                    BoardingDenialReasonCodes.forPassengerStatus(passengerStatusCode),
                denialRawReason = gate.reason,
            )
        }

        // Divergência de segurança bloqueia mesmo com gate local autorizado.
        return when {
            // Unlike a local denial, this branch sets no denialRawReason, only the fixed contract
            // code.
            contractDecision is BoardingAuthorizationDecision.Denied -> Decision(
                severity = BoardingFeedbackSeverity.BLOCKED,
                statusLabel = "Recusado: ${contractDecision.reason}",
                bleOutcome = BoardingBleOutcome.DENIED,
                registerCheckin = true,
                denialReasonCode = BoardingDenialReasonCodes.CONTRATO_DIVERGENTE,
            )
            // Only the local gate's warning lowers severity here; the BLE outcome stays
            // AUTHORIZED.
            gate is BoardingAuthorizationDecision.AuthorizedWithWarning -> Decision(
                severity = BoardingFeedbackSeverity.WARNING,
                statusLabel = "Embarque com pendência",
                bleOutcome = BoardingBleOutcome.AUTHORIZED,
                registerCheckin = true,
            )
            else -> Decision(
                severity = BoardingFeedbackSeverity.OK,
                statusLabel = "Liberado",
                bleOutcome = BoardingBleOutcome.AUTHORIZED,
                registerCheckin = true,
            )
        }
    }

    /** Cartão não cadastrado neste validador. */
    fun unknownCard(): Decision = Decision(
        severity = BoardingFeedbackSeverity.BLOCKED,
        statusLabel = "Cartão desconhecido",
        bleOutcome = BoardingBleOutcome.UNKNOWN,
        registerCheckin = false,
        denialReasonCode = BoardingDenialReasonCodes.NAO_CADASTRADO,
    )

    data class Decision(
        val severity: BoardingFeedbackSeverity,
        val statusLabel: String,
        val bleOutcome: BoardingBleOutcome,
        val registerCheckin: Boolean,
        val denialReasonCode: String? = null,
        val denialRawReason: String? = null,
    ) {
        // Worked cases: duplicate (WARNING, false) gives false; denial (BLOCKED, true) gives
        // false; pending (WARNING, true) gives true.
        val boards: Boolean
            get() = registerCheckin && severity != BoardingFeedbackSeverity.BLOCKED

        // The when covers all three severities with no else, so adding a severity fails to compile
        // until it is mapped here; duplicates also map to WARNING.
        val persistedStatusId: Int
            get() = when (severity) {
                BoardingFeedbackSeverity.OK -> PassengerStatus.ACTIVE.code
                BoardingFeedbackSeverity.WARNING -> PassengerStatus.WARNING.code
                BoardingFeedbackSeverity.BLOCKED -> PassengerStatus.NOT_ALLOWED.code
            }
    }
}
