/*
 * Integer codes for the state column of scheduled trip rows.
 */
package com.cyvotix.validador.data.model

/**
 * Estados de agendamento.
 */
object ScheduledTripState {
    const val OPEN = 0
    const val CANCELLED = 1
    const val MISSED = 2
}
