package com.cyvotix.validador.utils.journey

/** Após "Finalizar Viagem": voltar ao login ou manter sessão. */
enum class FinishTripOutcome {
    LOGOUT,
    KEEP_SESSION
}
