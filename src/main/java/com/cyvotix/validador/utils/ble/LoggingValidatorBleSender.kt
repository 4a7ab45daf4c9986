package com.cyvotix.validador.utils.ble

import android.util.Log

/**
 * Validador STUB (sem BLE real). Registra o payload no Logcat e responde OK.
 * Para o envio real, use [GattValidatorBleSender].
 */
class LoggingValidatorBleSender : ValidatorBleSender {
    /**
     * This always succeeds, so callers cannot tell that no reader received anything.
     */
    override suspend fun send(payload: String): Result<Unit> {
        Log.d("ValidatorBleSender", "STUB (sem BLE) enviaria: $payload")
        return Result.success(Unit)
    }
}
