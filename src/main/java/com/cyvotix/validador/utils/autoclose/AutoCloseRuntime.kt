package com.cyvotix.validador.utils.autoclose

/**
 * Inicia e encerra o fluxo de encerramento automático de uma viagem.
 */
interface AutoCloseRuntime {
    suspend fun start(mobileTripId: Int)

    /**
     * This is not a suspend function, so it can be called outside a coroutine.
     */
    fun stop()
}
