package com.cyvotix.validador.utils.tracking

import android.util.Log

import com.cyvotix.validador.data.dao.PendingPositionDao
import com.cyvotix.validador.data.dao.TripDao
import com.cyvotix.validador.data.dao.VehicleDao
import com.cyvotix.validador.data.model.PendingPosition
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.location.FixQuality
import com.cyvotix.validador.utils.location.GeolocationWatcherService
import com.cyvotix.validador.utils.location.PositionFix

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Rastreamento de contingência em **tempo real** — envia a posição do device para o
 * servidor OsmAnd enquanto uma viagem está aberta. Cada posição aceita passa por uma
 * fila local antes do envio.
 *
 * É OPT-IN: só ativa com o rastreamento ligado nas preferências + viagem aberta + um
 * veículo cadastrado localmente (cuja placa é a chave que o mapa usa).
 *
 * Ciclo de vida:
 *  - [onTripOpened]/[onOpenTripResumed]: passa a COLETAR posições e, ao mesmo tempo,
 *    a DRENAR a fila — um lote por vez, e a posição só é apagada da fila depois que o
 *    envio é confirmado. Então um reinício do app no meio da viagem mantém a emenda
 *    do rastro.
 *  - [onTripClosed]: para a coleta e dá um ÚLTIMO flush com teto de tempo (melhor
 *    esforço).
 *
 * Teimoso com a rede, nunca quebra o validador: a fila tem teto, o caminho-quente só
 * gasta tempo no **insert**, e nenhuma falha de envio propaga além de um [SendStatus].
 */
class OsmandTripTracker(
    private val prefs: DevicePreferences,
    private val tripDao: TripDao,
    private val vehicleDao: VehicleDao,
    private val pendingPositionDao: PendingPositionDao,
    private val scope: CoroutineScope,
    private val sender: OsmandSender = HttpOsmandSender(),
    private val fixes: SharedFlow<PositionFix> = GeolocationWatcherService.fixes,
    private val wallClockMillis: () -> Long = { System.currentTimeMillis() },
    private val ioDispatcher: CoroutineContext = Dispatchers.IO
) {

    /** Estado atual do rastreamento. */
    sealed class TrackingState {
        /** Rastreamento desligado (prefs.osmandTrackingEnabled false). */
        object Disabled : TrackingState()
        /** Nenhuma viagem aberta — nada a enviar. */
        object Idle : TrackingState()
        /** Viagem aberta, mas não dá para rastrear (sem placa, veículo avulso, viagem não encontrada). */
        data class Inactive(val reason: String) : TrackingState()
        /** Coletando e enviando a viagem [plate] para o mapa. */
        data class Active(val plate: String) : TrackingState()
    }

    /** Resultado do último envio. */
    data class SendStatus(
        val atWallClockMillis: Long,
        val success: Boolean,
        val detail: String
    )

    private val _state = MutableStateFlow<TrackingState>(initialState())
    val state: StateFlow<TrackingState> = _state.asStateFlow()

    private val _lastSend = MutableStateFlow<SendStatus?>(null)
    val lastSend: StateFlow<SendStatus?> = _lastSend.asStateFlow()

    private var collectJob: Job? = null
    private var lastAcceptedElapsedRealtimeMillis: Long? = null

    /** Um pump de drenagem por vez — evita dois loops paralelos replayando a mesma posição. */
    private val drainMutex = Mutex()

    suspend fun onTripOpened(mobileTripId: Int) = start(mobileTripId)

    suspend fun onOpenTripResumed(mobileTripId: Int) = start(mobileTripId)

    suspend fun onTripClosed(mobileTripId: Int) {
        // Collection stops before the final drain, so nothing new enters the queue while it is
        // emptied.
        stopCollecting()
        if (prefs.osmandTrackingEnabled) {
            // Melhor esforço, com teto de tempo: se a rede estiver ok esvazia a cauda da fila.
            withTimeoutOrNull(FINAL_DRAIN_TIMEOUT_MS) { drain() }
        }
        // The state is recomputed from prefs, so it becomes Idle or Disabled depending on the
        // current setting.
        _state.value = initialState()
    }

    /** Posições ainda não confirmadas. */
    suspend fun queueSize(): Int = pendingPositionDao.count()

    private suspend fun start(mobileTripId: Int) {
        // Any earlier collector is cancelled first, so reopening or resuming a trip never leaves
        // two collectors inserting the same fixes.
        stopCollecting()
        if (!prefs.osmandTrackingEnabled) {
            _state.value = TrackingState.Disabled
            return
        }
        val trip = tripDao.getTripById(mobileTripId)
        if (trip == null) {
            _state.value = TrackingState.Inactive("Viagem $mobileTripId não encontrada no device")
            return
        }
        // Sem vehicleId local (viagem avulsa) não há placa para usar como chave no mapa.
        val vehicleId = trip.vehicleId
        if (vehicleId == null) {
            _state.value =
                TrackingState.Inactive("Veículo sem cadastro (avulso) — rastreamento de contingência inativo")
            return
        }
        // When the vehicle is not found, null is passed on, and any null plate leaves tracking
        // inactive.
        val plate = OsmandPositionCodec.normalizePlate(vehicleDao.getVehicleById(vehicleId)?.plate)
        if (plate == null) {
            _state.value = TrackingState.Inactive("Veículo $vehicleId sem placa no cadastro local")
            return
        }

        lastAcceptedElapsedRealtimeMillis = null // cadência recomeça em toda viagem
        _state.value = TrackingState.Active(plate)
        Log.i(TAG, "Rastreamento de contingência ATIVO — placa $plate, cadência ${prefs.osmandIntervalSeconds}s")

        // The drain runs inside the launched job, so start returns without waiting on the network.
        collectJob = scope.launch {
            // Drena o que ficou na fila antes de empilhar posições novas.
            drain()
            // Collecting a SharedFlow never completes by itself; this job ends only when
            // stopCollecting cancels it.
            fixes.collect { fix -> onFix(fix, plate) }
        }
    }

    private suspend fun onFix(fix: PositionFix, plate: String) {
        // Mock fixes return before the cadence check, so they never use up an interval slot.
        if (fix.quality == FixQuality.MOCK) return // posições simuladas são ignoradas
        if (!OsmandPositionCodec.shouldAccept(
                lastAcceptedElapsedRealtimeMillis,
                fix.elapsedRealtimeMillis,
                prefs.osmandIntervalSeconds
            )
        ) return

        // The cadence is measured on the monotonic elapsed-realtime clock, so wall-clock changes
        // do not affect spacing.
        lastAcceptedElapsedRealtimeMillis = fix.elapsedRealtimeMillis
        pendingPositionDao.insert(
            PendingPosition(
                plate = plate,
                fixTimeMillis = fix.timestampMillis,
                lat = fix.lat,
                lng = fix.lng,
                speedMps = fix.speedMps,
                accuracyMeters = fix.accuracyMeters
            )
        )

        // Trimming runs after the insert, so the queue is back at or below the cap after every
        // accepted fix.
        val discarded = pendingPositionDao.trimToCap(prefs.osmandQueueMax)
        if (discarded > 0) {
            // This is a running total across trips; it is never reset here.
            prefs.osmandDiscardedTotal = prefs.osmandDiscardedTotal + discarded
            Log.w(TAG, "Fila de posições no teto (${prefs.osmandQueueMax}) — $discarded descartada(s)")
        }

        // If another drain holds the mutex, this call waits for it, and the new position goes out
        // in the same ordered pass.
        drain()
    }

    /**
     * Envia a fila inteira, em ordem, parando na primeira falha. A posição só é
     * apagada depois do envio confirmado — falhou no meio, a próxima drenagem retoma
     * do mesmo ponto, e o pior caso é um ponto duplicado no mapa, nunca um buraco.
     */
    private suspend fun drain() {
        drainMutex.withLock {
            while (true) {
                // The batch is read again after each pass, so positions inserted during the drain
                // are also sent before it returns.
                val batch = pendingPositionDao.oldest(DRAIN_BATCH_SIZE)
                if (batch.isEmpty()) return
                for (position in batch) {
                    // The send runs on the IO context so network work stays off the collector's
                    // dispatcher.
                    val result = withContext(ioDispatcher) { sender.send(prefs.osmandUrl, position) }
                    // Stopping at the first failure keeps positions in order; the failed one stays
                    // first in the queue for the next drain.
                    if (result.isFailure) {
                        _lastSend.value = SendStatus(
                            atWallClockMillis = wallClockMillis(),
                            success = false,
                            detail = result.exceptionOrNull()?.message ?: "falha de rede"
                        )
                        return
                    }
                    // The delete runs only after a confirmed send. A cancellation between send and
                    // delete resends that position next time.
                    pendingPositionDao.deleteById(position.id)
                    _lastSend.value = SendStatus(
                        atWallClockMillis = wallClockMillis(),
                        success = true,
                        detail = "HTTP 200"
                    )
                }
            }
        }
    }

    private fun stopCollecting() {
        collectJob?.cancel()
        collectJob = null
        lastAcceptedElapsedRealtimeMillis = null
    }

    private fun initialState(): TrackingState =
        if (prefs.osmandTrackingEnabled) TrackingState.Idle else TrackingState.Disabled

    private companion object {
        const val TAG = "OsmandTracker"
        /**
         * This limits how many queued rows are loaded per query while a long backlog is being
         * drained.
         */
        const val DRAIN_BATCH_SIZE = 50
        /** Teto do melhor-esforço no fechamento — a rede pode simplesmente não vir. */
        const val FINAL_DRAIN_TIMEOUT_MS = 5_000L
    }
}
