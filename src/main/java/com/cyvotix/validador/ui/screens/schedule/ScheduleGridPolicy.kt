package com.cyvotix.validador.ui.screens.schedule

import com.cyvotix.validador.data.model.ScheduledTripLocal

/**
 * Regras puras do grid de programação: ordena as viagens pela partida
 * e atribui a cada uma seu estado e o marcador de próxima.
 */
object ScheduleGridPolicy {

    enum class TripState { FUTURA, EM_CURSO, REALIZADA, PASSADA }

    data class GridItem(
        val trip: ScheduledTripLocal,
        val state: TripState,
        val isNext: Boolean,
    )

    /**
     * @param nextId id da próxima (selecionada) para o marcador visual; pode
     *   ser nulo.
     * @param currentTripKey chave da viagem em curso, se houver.
     * @param realizedKeys chaves das viagens já realizadas.
     * @param nowUtcIso "agora" em UTC ISO (mesmo formato de scheduledDepartureUtc).
     */
    fun build(
        trips: List<ScheduledTripLocal>,
        nextId: Long?,
        currentTripKey: Pair<Long, Long?>?,
        realizedKeys: Set<Pair<Long, Long?>>,
        nowUtcIso: String,
    ): List<GridItem> = trips
        .sortedBy { it.scheduledDepartureUtc }
        .map { trip ->
            val key = trip.lineId to trip.lineHourId
            // Order matters: a trip in progress shows EM_CURSO even if its key is also in
            // realizedKeys, and both override the time check.
            val state = when {
                currentTripKey == key -> TripState.EM_CURSO
                key in realizedKeys -> TripState.REALIZADA
                // This is a plain string comparison, valid only because both sides share one UTC
                // ISO format; a departure equal to now counts as PASSADA.
                trip.scheduledDepartureUtc > nowUtcIso -> TripState.FUTURA
                else -> TripState.PASSADA
            }
            // A null nextId marks no item as next.
            GridItem(trip, state, isNext = nextId != null && trip.id == nextId)
        }
}
