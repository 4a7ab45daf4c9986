package com.cyvotix.validador.utils.boarding

/** Severidade operacional do feedback do embarque. */
internal enum class BoardingFeedbackSeverity {
    /** Autorizado e registrado → BLE `autorizado`. */
    OK,

    /** Embarque com pendência ou duplicado. */
    WARNING,

    /** Negado, não embarca → BLE `negado` (ou `desconhecido` para cartão ausente). */
    BLOCKED,
}
