package com.cyvotix.validador.utils.status

import com.cyvotix.validador.utils.ValidatorKind

/**
 * Avalia os requisitos pendentes do aparelho.
 */
object ReadinessEvaluator {

    /** Itens pendentes conforme o estado do aparelho e o tipo de validador. */
    fun pending(readiness: DeviceReadiness, kind: ValidatorKind): List<ReadinessItem> {
        val out = mutableListOf<ReadinessItem>()
        if (kind.usesBleReader) {
            // Only one BLE item is listed: with Bluetooth off, BLE_READER is not reported even if
            // the reader is disconnected.
            when {
                !readiness.bluetoothEnabled -> out.add(ReadinessItem.BLUETOOTH)
                !readiness.bleReaderConnected -> out.add(ReadinessItem.BLE_READER)
            }
        }
        if (!readiness.gpsEnabled) out.add(ReadinessItem.GPS)
        if (!readiness.networkAvailable) out.add(ReadinessItem.NETWORK)
        // Order is the BLE item, then GPS, then NETWORK. An empty list means nothing is pending.
        return out
    }
}
