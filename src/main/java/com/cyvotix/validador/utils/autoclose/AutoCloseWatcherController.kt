package com.cyvotix.validador.utils.autoclose

/**
 * Ligação mínima do watcher ao ciclo real da viagem: começar/parar o watcher.
 */
interface AutoCloseWatcherController {
    /**
     * start() runs on each trip open or resume, and stop() runs on trip close.
     */
    fun start()
    fun stop()
}
