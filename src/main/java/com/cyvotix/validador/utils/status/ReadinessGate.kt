package com.cyvotix.validador.utils.status

import com.cyvotix.validador.utils.ValidatorKind

/**
 * Separa os itens pendentes entre bloqueios e avisos; apenas a rede e um aviso.
 */
object ReadinessGate {

    /**
     * Anything other than NETWORK blocks, including any item added to ReadinessItem later.
     */
    fun blocking(pending: List<ReadinessItem>): List<ReadinessItem> =
        pending.filterNot { it == ReadinessItem.NETWORK }

    fun warnings(pending: List<ReadinessItem>): List<ReadinessItem> =
        pending.filter { it == ReadinessItem.NETWORK }

    /**
     * Opening is allowed when the list is empty or contains only NETWORK.
     */
    fun canOpenTrip(pending: List<ReadinessItem>): Boolean = blocking(pending).isEmpty()

    fun canOpenTrip(readiness: DeviceReadiness, kind: ValidatorKind): Boolean =
        canOpenTrip(ReadinessEvaluator.pending(readiness, kind))
}
