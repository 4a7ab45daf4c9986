package com.cyvotix.validador.utils.autoclose

/**
 * Implementação padrão: no-op total — nenhum agendamento é feito.
 */
object NoOpAutoCloseRuntime : AutoCloseRuntime {
    /**
     * Coordinator default: the snapshot and watcher still run, but nothing is scheduled.
     */
    override suspend fun start(mobileTripId: Int) = Unit
    override fun stop() = Unit
}
