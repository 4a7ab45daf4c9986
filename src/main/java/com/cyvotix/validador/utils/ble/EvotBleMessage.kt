package com.cyvotix.validador.utils.ble

/**
 * Mensagem EVOT recebida do leitor (leitura de cartão via BLE).
 * Campos são opcionais/nuláveis porque cada evento traz um subconjunto diferente.
 * Função PURA (sem Android) — testável em JVM.
 */
data class EvotBleMessage(
    val event: String? = null,
    val uid: String? = null,
    val acesso: String? = null,
    // Leitura enfileirada pelo leitor sem entrega ao vivo; identificada por [seq].
    val offline: Boolean? = null,
    val seq: Long? = null,
    // Epoch (hora do leitor) em que o cartão foi lido.
    val epoch: Long? = null,
    // Campos de telemetria; todos opcionais.
    val ts: Long? = null,
    val session: Long? = null,
    val up: Long? = null,
    val mac: String? = null,
    val fw: String? = null,
    val model: String? = null,
    val queue: Int? = null,
) {
    /**
     * A blank uid disables every derived flag, so isOfflineAccessRequest is also false without a
     * uid.
     */
    val isAccessRequest: Boolean
        get() = event == EVENT_ACCESS_REQUEST && !uid.isNullOrBlank()

    /** Pedido de acesso que o leitor enfileirou offline: exige offline == true
     *  e [seq] presente. */
    val isOfflineAccessRequest: Boolean
        get() = isAccessRequest && offline == true && seq != null

    /** Tempo (hora do leitor) da leitura: ts, senão epoch, senão 0. */
    val readEpoch: Long get() = (ts ?: epoch) ?: 0L

    /** Há identidade do leitor quando [mac] não está vazio. */
    val hasIdentity: Boolean get() = !mac.isNullOrBlank()

    /**
     * These are compared exactly and case-sensitively, so "Access_Request" would not match.
     */
    companion object {
        const val EVENT_ACCESS_REQUEST = "access_request"
        const val EVENT_CONNECTED = "connected"
        const val EVENT_DISCONNECTED = "disconnected"
        const val EVENT_INFO = "info"
    }
}
