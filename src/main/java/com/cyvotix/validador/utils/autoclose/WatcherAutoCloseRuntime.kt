package com.cyvotix.validador.utils.autoclose

import android.util.Log
import com.cyvotix.validador.utils.location.PositionFix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Implementação do [AutoCloseRuntime] baseada em SharedFlow.
 *
 * Ao ser iniciado, cancela a coleta anterior, dá `begin()` no [AutoCloseService] da viagem e passa a encaminhar
 * os fixes e os gaps recebidos para o serviço. `stop()` cancela a coleta e dá `end()` no serviço.
 */
class WatcherAutoCloseRuntime(
    private val scope: CoroutineScope,
    private val service: AutoCloseService,
    private val fixes: SharedFlow<PositionFix>,
    private val gapEvents: SharedFlow<Unit>,
    private val androidIdProvider: () -> String,
) : AutoCloseRuntime {

    private var job: Job? = null

    override suspend fun start(mobileTripId: Int) {
        // Cancelled before begin() so the previous trip's collectors stop forwarding fixes and
        // gaps into the new trip.
        job?.cancel()
        val androidId = androidIdProvider()
        service.begin(mobileTripId, androidId)
        // One parent job holds both collectors, so a single cancel stops both; collecting a
        // SharedFlow never completes on its own.
        job = scope.launch {
            launch { fixes.collect { service.onFix(it) } }
            launch { gapEvents.collect { service.onGap() } }
        }
        Log.d(TAG, "auto-close runtime iniciado para a viagem $mobileTripId")
    }

    override fun stop() {
        job?.cancel()
        job = null
        service.end()
        Log.d(TAG, "auto-close runtime parado")
    }

    private companion object {
        const val TAG = "AutoCloseRuntime"
    }
}
