package com.cyvotix.validador.utils.access

import android.util.Log
import com.cyvotix.validador.utils.ble.BoardingBleOutcome

/**
 * `AccessFeedbackOutput` de log-only: apenas registra a sinalizacao em log e
 * sempre devolve sucesso, sem destino fisico.
 */
class LoggingAccessFeedbackOutput : AccessFeedbackOutput {
    override suspend fun signalAccess(outcome: BoardingBleOutcome, volume: Int): Result<Unit> {
        Log.d("AccessFeedbackOutput", "STUB signalAccess: outcome=$outcome v=$volume")
        // Always success, so callers cannot tell this output apart from a BLE send that actually
        // worked.
        return Result.success(Unit)
    }

    override suspend fun enterUpdateMode(): Result<Unit> {
        Log.d("AccessFeedbackOutput", "STUB enterUpdateMode")
        return Result.success(Unit)
    }
}
