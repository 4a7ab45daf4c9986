package com.cyvotix.validador.utils.ble

/**
 * Camada de transporte BLE. Abstrai envio de frames JSON para permitir
 * testes de domínio sem depender de Android/BLE real.
 *
 * - send(payload) envia um frame já terminado (ValidatorBleProtocol.*) e
 *   reporta o resultado via Result.
 */
interface ValidatorBleSender {

    /**
     * The payload must already carry the terminator, as every ValidatorBleProtocol frame does.
     */
    suspend fun send(payload: String): Result<Unit>
}
