package com.cyvotix.validador.utils.ble

/**
 * Envia o payload ao leitor via Bluetooth BLE/GATT, delegando ao [EvotBleReaderClient].
 */
class GattValidatorBleSender(
    private val client: EvotBleReaderClient,
) : ValidatorBleSender {

    /**
     * Success or failure comes straight from client.write, with no retry or mapping here.
     */
    override suspend fun send(payload: String): Result<Unit> = client.write(payload)
}
