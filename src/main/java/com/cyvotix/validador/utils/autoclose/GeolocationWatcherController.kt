package com.cyvotix.validador.utils.autoclose

import android.content.Context
import android.util.Log
import com.cyvotix.validador.utils.location.GeolocationWatcherService

/**
 * Implementação real de [AutoCloseWatcherController] ligando o watcher ao ciclo da viagem:
 * start -> [GeolocationWatcherService.start], stop -> [GeolocationWatcherService.stop].
 *
 * Se a permissão de localização não está concedida, o watcher NÃO liga — start é no-op nesse caso.
 * Não escreve em estado/evento/parâmetro.
 */
class GeolocationWatcherController(context: Context) : AutoCloseWatcherController {

    /**
     * Holds the application context, so an Activity context passed in is not retained.
     */
    private val appContext = context.applicationContext

    override fun start() {
        // Only PermissionState.NONE blocks the start. Any other permission state starts the
        // service.
        if (GeolocationWatcherService.currentPermissionState(appContext) ==
            GeolocationWatcherService.Companion.PermissionState.NONE) {
            Log.w(TAG, "start() ignorado: sem permissão de localização (watcher não liga)")
            return
        }
        GeolocationWatcherService.start(appContext)
    }

    override fun stop() {
        // stop() is not gated on permission, so the service is still stopped if permission was
        // revoked after start.
        GeolocationWatcherService.stop(appContext)
    }

    private companion object {
        const val TAG = "AutoCloseWatcher"
    }
}
