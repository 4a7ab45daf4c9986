package com.cyvotix.validador.utils.ble

/**
 * Decisão que o app devolve ao leitor via BLE — o resultado de uma leitura.
 * [wireValue] é o payload enviado ao leitor.
 */
enum class BoardingBleOutcome(val wireValue: String) {
    /** Autorizado. */
    AUTHORIZED("ok"),
    /** Pendente. */
    PENDING("okk"),
    /** Não autorizado. */
    DENIED("no"),
    /** UID desconhecido. */
    UNKNOWN("no"),
    /** Leitura duplicada. */
    DUPLICATE("okk"),
}
