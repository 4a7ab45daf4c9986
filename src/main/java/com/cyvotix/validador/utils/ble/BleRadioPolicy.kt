package com.cyvotix.validador.utils.ble

/**
 * Política PURA de reconexão de rádio, testável em JVM (sem Android/GATT) — o
 * mesmo padrão de [BleConnectRetryPolicy].
 */
object BleRadioPolicy {

    /**
     * Há link a derrubar sempre que o estado atual não é DISCONNECTED.
     */
    fun shouldDropConnection(current: EvotBleReaderClient.ConnectionState): Boolean =
        current != EvotBleReaderClient.ConnectionState.DISCONNECTED

    /**
     * Retoma a reconexão só quando a reconexão automática está ativa, o link
     * não está conectado e há um leitor pareado salvo.
     */
    fun shouldResumeReconnect(
        autoReconnect: Boolean,
        current: EvotBleReaderClient.ConnectionState,
        hasPairedReader: Boolean,
    ): Boolean = autoReconnect &&
        current != EvotBleReaderClient.ConnectionState.CONNECTED && hasPairedReader
}
