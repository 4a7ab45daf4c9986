package com.cyvotix.validador.utils.access

import com.cyvotix.validador.utils.ble.BoardingBleOutcome
import com.cyvotix.validador.utils.ble.ValidatorBleProtocol
import com.cyvotix.validador.utils.ble.ValidatorBleSender

/**
 * `AccessFeedbackOutput` real: envia os frames ao leitor via BLE e devolve o
 * resultado do envio.
 *
 * `signalAccess` envia a confirmacao do embarque (com volume); `enterUpdateMode`
 * envia o frame de modo de atualizacao.
 */
class BleReaderAccessOutput(
    private val sender: ValidatorBleSender,
) : AccessFeedbackOutput {

    /**
     * Whatever Result sender.send returns is passed through unchanged. No retry or fallback
     * happens here.
     */
    override suspend fun signalAccess(outcome: BoardingBleOutcome, volume: Int): Result<Unit> {
        return sender.send(ValidatorBleProtocol.confirmation(outcome, volume))
    }

    override suspend fun enterUpdateMode(): Result<Unit> {
        // Same pass-through as signalAccess, this time for the update-mode frame.
        return sender.send(ValidatorBleProtocol.updateMode())
    }
}
