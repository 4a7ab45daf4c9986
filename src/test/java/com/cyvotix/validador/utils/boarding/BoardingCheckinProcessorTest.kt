/*
 * Checks the order in which boarding decisions are made: a duplicate tap comes first, then
 * passenger status, then the contract check. It also checks what each outcome sets for the label,
 * reader outcome, check-in registration, boarding, stored status and denial code.
 */
package com.cyvotix.validador.utils.boarding

import com.cyvotix.validador.utils.ble.BoardingBleOutcome
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision.Authorized
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision.Denied
import org.junit.Assert.assertEquals
import org.junit.Test

class BoardingCheckinProcessorTest {
    /**
     * Field order matches the expected lists below.
     */
    private fun summary(d: BoardingCheckinProcessor.Decision) =
        listOf(d.statusLabel, d.bleOutcome, d.registerCheckin, d.boards, d.persistedStatusId, d.denialReasonCode)

    @Test
    fun duplicateFirstThenStatusThenContract() {
        val wrongContract = Denied("Cartão de outro contrato")
        // A duplicate is reported even for status 0 and a wrong contract; it is not registered
        // again and stores status 2.
        assertEquals(listOf("Duplicado — já embarcado nesta viagem", BoardingBleOutcome.DUPLICATE, false, false, 2, null),
            summary(BoardingCheckinProcessor.decide(true, 0, wrongContract)))
        // Blocked status 3 outranks the contract mismatch, so the reason is OUTRO and not
        // CONTRATO_DIVERGENTE.
        assertEquals(listOf("Recusado: Passageiro bloqueado", BoardingBleOutcome.DENIED, true, false, 3, "OUTRO"),
            summary(BoardingCheckinProcessor.decide(false, 3, wrongContract)))
        assertEquals(listOf("Recusado: Cartão de outro contrato", BoardingBleOutcome.DENIED, true, false, 3, "CONTRATO_DIVERGENTE"),
            summary(BoardingCheckinProcessor.decide(false, 1, wrongContract)))
        // Status 2 still boards, but with the warning label and stored status 2.
        assertEquals(listOf("Embarque com pendência", BoardingBleOutcome.AUTHORIZED, true, true, 2, null),
            summary(BoardingCheckinProcessor.decide(false, 2, Authorized)))
        assertEquals(listOf("Liberado", BoardingBleOutcome.AUTHORIZED, true, true, 1, null),
            summary(BoardingCheckinProcessor.decide(false, 1, Authorized)))
    }

    @Test
    fun denialReasonCodes() {
        // Status 0 maps to the inactive code, while 3 and null both fall back to OUTRO.
        assertEquals(listOf("PASSAGEIRO_INATIVO", "OUTRO", "OUTRO"), listOf(0, 3, null).map { BoardingDenialReasonCodes.forPassengerStatus(it) })
        assertEquals(listOf("Cartão desconhecido", BoardingBleOutcome.UNKNOWN, false, false, 3, "NAO_CADASTRADO"),
            summary(BoardingCheckinProcessor.unknownCard()))
    }

    @Test
    fun occupancyShowsCapacityOnlyWhenKnown() {
        // A capacity of null or 0 shows only the count, and a count over capacity still shows the
        // ratio. Only a count above capacity, not one equal to it, is flagged as over capacity.
        assertEquals(listOf("3", "3", "3 / 40", "41 / 40"),
            listOf(BoardingOccupancy(3, null), BoardingOccupancy(3, 0), BoardingOccupancy(3, 40), BoardingOccupancy(41, 40)).map { it.label })
        assertEquals(listOf(false, true), listOf(BoardingOccupancy(40, 40), BoardingOccupancy(41, 40)).map { it.isOverCapacity })
    }
}
