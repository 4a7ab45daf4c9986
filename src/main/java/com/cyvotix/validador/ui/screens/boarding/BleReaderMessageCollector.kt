package com.cyvotix.validador.ui.screens.boarding

import android.util.Log

import com.cyvotix.validador.utils.ble.EvotBleMessage
import com.cyvotix.validador.utils.ble.RfidUidConverter

import kotlinx.coroutines.flow.FlowCollector

/** Collector for EVOT BLE reader messages. */
internal class BleReaderMessageCollector(private val boarding: Boarding) : FlowCollector<EvotBleMessage> {
    override suspend fun emit(message: EvotBleMessage) {
        // Messages matching no branch are ignored.
        when {
                        message.event == "connected" -> boarding.onReaderConnected(message.mac)

                        // Clearing timeAnchorSent means the next connection starts with it false.
                        message.event == "disconnected" -> boarding.timeAnchorSent.set(false)

                        // Validação que o hardware executou offline;
                        // verificada antes de `isAccessRequest`.
                        message.isOfflineAccessRequest -> boarding.handleOfflineRead(message)

                        message.isAccessRequest -> {
                            // A missing or unconvertible UID is logged and the message dropped;
                            // the !! throws inside this try.
                            val candidateIdentifiers = try {
                                RfidUidConverter.candidateIdentifiers(message.uid!!)
                            } catch (e: Exception) {
                                Log.w("BoardingBle", "UID inválido do leitor: ${message.uid}")
                                return
                            }
                            // An empty candidate list is ignored without feedback.
                            if (candidateIdentifiers.isNotEmpty()) {
                                boarding.handleBleCardRead(candidateIdentifiers)
                            }
                        }
        }
    }
}
