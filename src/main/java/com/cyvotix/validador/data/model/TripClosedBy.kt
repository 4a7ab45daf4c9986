package com.cyvotix.validador.data.model

/**
 * Valores possíveis de [Trip.closedBy].
 *
 * - [MANUAL]: fechamento por comando do usuário ("Finalizar viagem").
 * - [AUTO_GEOFENCE]: fechamento automático pela geofence.
 */
object TripClosedBy {
    /**
     * Trip.closedBy keeps these as plain strings, so changing a value stops it matching ones
     * already saved.
     */
    const val MANUAL: String = "MANUAL"
    const val AUTO_GEOFENCE: String = "AUTO_GEOFENCE"
}
