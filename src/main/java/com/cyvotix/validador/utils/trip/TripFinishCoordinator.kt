package com.cyvotix.validador.utils.trip

import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.utils.journey.FinishTripOutcome
import com.cyvotix.validador.utils.journey.JourneyCloseCoordinator

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Caso de uso "finalizar viagem vigente": sync (best-effort, com tempo
 * limitado) antes e depois de gravar o fim da viagem, aviso de viagem
 * encerrada via [onAutoCloseTripClosed] e, por fim, o desfecho devolvido
 * pelo [JourneyCloseCoordinator].
 */
class TripFinishCoordinator(
    private val tripRepository: TripRepository,
    private val journeyCloseCoordinator: JourneyCloseCoordinator,
    private val syncNow: suspend () -> Unit,
    private val onAutoCloseTripClosed: suspend (mobileTripId: Int) -> Unit,
    private val syncPhaseTimeoutMs: Long = DEFAULT_SYNC_ON_CLOSE_TIMEOUT_MS
) {

    /**
     * Finaliza a viagem vigente, se houver, e sempre devolve o desfecho do
     * fechamento para a tela atualizar a UI.
     */
    suspend fun finish(
        endTripGmt: String?,
        endLocation: String?,
        nowUtcIso: String,
        todayLocalDate: String
    ): FinishTripOutcome {
        val tripId = tripRepository.getCurrentTrip()?.mobileTripId
        if (tripId != null) {
            // A sync slower than syncPhaseTimeoutMs is cancelled and its result ignored. The close
            // then goes on without waiting for it.
            withTimeoutOrNull(syncPhaseTimeoutMs) { syncNow() }
            // Re-read after the sync so the copy starts from the row as it stands now. If no
            // current trip remains, nothing is written, but the notice below still runs with the
            // earlier id.
            tripRepository.getCurrentTrip()?.let { t ->
                tripRepository.updateTrip(
                    t.copy(
                        endLocation = endLocation,
                        endTripGmt = endTripGmt,
                        closedBy = "MANUAL"
                    )
                )
            }
            // Second bounded sync, to send the end just recorded.
            withTimeoutOrNull(syncPhaseTimeoutMs) { syncNow() }
            onAutoCloseTripClosed(tripId)
        }
        // Reached even when there was no current trip.
        return journeyCloseCoordinator.onTripClosed(todayLocalDate, nowUtcIso)
    }

    companion object {
        /** Tempo máximo de cada fase de sync do fechamento da viagem. */
        const val DEFAULT_SYNC_ON_CLOSE_TIMEOUT_MS = 30_000L
    }
}
