/*
 * Gathers sync diagnostics by calling three repository counts one after another inside a coroutine
 * and packing them into PendingSyncCounts. Every stored checkin counts as pending.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import com.cyvotix.validador.data.repository.TripRepository

class SyncDiagnosticsViewModel(
    private val tripRepository: TripRepository,
    private val passengerCheckinRepository: PassengerCheckinRepository
) : ViewModel() {

    suspend fun getPendingCounts(): PendingSyncCounts {
        return PendingSyncCounts(
            tripsNotCreated = tripRepository.countTripsNotCreated(),
            tripsNotClosedRemotely = tripRepository.countUnusedTrips(),
            checkinsPending = passengerCheckinRepository.countAll()
        )
    }
}
