package com.cyvotix.validador.utils.ble

/** Resultado de uma tentativa de conexão — alimenta [BleConnectRetryPolicy]. */
enum class BleConnectOutcome {
    /**
     * With FAILED, the one outcome after which shouldScan does not scan again.
     */
    CONNECTED,
    /** Falha na conexão. Não varrer adiante. */
    FAILED,
    /** Conectou mas o leitor não respondeu. */
    NO_RESPONSE,
    /** MAC pareado não encontrado. */
    NOT_FOUND,
}
