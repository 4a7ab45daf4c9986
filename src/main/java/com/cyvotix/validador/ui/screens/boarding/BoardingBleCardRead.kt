package com.cyvotix.validador.ui.screens.boarding

import com.cyvotix.validador.App
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.TripRepository

/**
 * Resolve the passenger and current trip from converted BLE identifiers.
 * The first candidate that matches a passenger wins.
 */
internal suspend fun findPassengerAndTrip(candidateIdentifiers: List<String>, boarding: Boarding): Pair<Passenger?, Trip?> {
    var resolvedPassenger: Passenger? = null
    // Candidates are tried in list order and the first match stops the loop, so later forms are
    // never looked up.
    for (cardNumber in candidateIdentifiers) {
        resolvedPassenger = boarding.passengerViewModel.getPassengerByNfcIdentifier(cardNumber)
        if (resolvedPassenger != null) {
            break
        }
    }
    // The current trip is fetched even when no passenger matched, so the result can be (null,
    // trip).
    val tripRepository = TripRepository((boarding.application as App).database.tripDao())
    return resolvedPassenger to tripRepository.getCurrentTrip()
}
