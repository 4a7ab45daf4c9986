package com.cyvotix.validador.utils.access

import com.cyvotix.validador.utils.ble.BoardingBleOutcome

/**
 * Saida de hardware do resultado de embarque.
 *
 * `signalAccess` envia o resultado do embarque (com volume) ao leitor fisico;
 * `enterUpdateMode` aciona o modo de atualizacao do leitor.
 */
interface AccessFeedbackOutput {
    /** Sinaliza o resultado do embarque ao leitor fisico. */
    suspend fun signalAccess(outcome: BoardingBleOutcome, volume: Int): Result<Unit>

    /** Coloca o leitor em modo de atualizacao. */
    suspend fun enterUpdateMode(): Result<Unit>
}
