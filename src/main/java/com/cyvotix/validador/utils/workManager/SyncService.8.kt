package com.cyvotix.validador.utils.workManager

import com.cyvotix.validador.data.repository.DriverRepository
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.repository.VehicleRepository
import com.cyvotix.validador.data.services.DriverService
import com.cyvotix.validador.data.services.PassengerCheckinService
import com.cyvotix.validador.data.services.VehicleService
import kotlinx.coroutines.flow.first

// Syncs drivers, passenger check-ins and vehicles with the remote service and
// records the last sync point.
class SyncService(
    private val driverRepository: DriverRepository,
    private val vehicleRepository: VehicleRepository,
    private val tripRepository: TripRepository,
    private val passengerCheckinRepository: PassengerCheckinRepository,

    private val driverService: DriverService,
    private val vehicleService: VehicleService,
    private val passengerCheckinService: PassengerCheckinService,
) {

   suspend fun syncDrivers(): Boolean {
        return try {
            val countLocal = driverRepository.countLocal()
            val lastRef = driverRepository.getLastSync()

            // The reference depends on both the local row count and the stored sync point.
            val reference = resolveReference(countLocal, lastRef)

            val result = driverService.syncDriver(reference)
            // A failed request is not treated as a sync error
            val response = result.getOrNull() ?: return true

            if (response.items.isNotEmpty()) {
                driverRepository.syncDrivers(response.items)
            }
            // The sync point advances even when no items came back.
            driverRepository.updateLastSync(response.newReference)
            true
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun syncPassengerCheckins(): Boolean {
        return try {
            val tripsLocal = passengerCheckinRepository.getAllCheckins().first()

            val trips = tripsLocal.mapNotNull {checkin ->
                when {
                    checkin.tripId != 0 -> checkin
                    else -> {
                        val trip = tripRepository.getTripById(checkin.mobileTripId)
                        val remoteId = trip?.id
                        // Check-ins recorded before their trip had a remote id are sent with the
                        // remote trip id. Those whose trip still has none are left out and stay
                        // stored locally for a later run.
                        if (trip != null &&remoteId != null) checkin.copy(tripId = remoteId)
                        else null
                    }

                }
            }
            // Nothing is sendable, so the service is not called and the run counts as successful.
            if (trips.isEmpty()) {
                return true
            }

            val result = passengerCheckinService.syncPassengerCheckins(false, trips)
            // On failure nothing is deleted, so every local check-in is retried.
            result.onFailure {
                it.printStackTrace()
                return false
            }

            val syncedTrips = result.getOrNull() ?: emptyList()

            // Identificar IDs de checkins locais que foram sincronizados
            val deletableTripIds = mutableListOf<Int>()

            syncedTrips.forEach { syncedTrip ->
                val matchingTrip = trips.find {
                    // The response carries server ids, so local rows are matched on these four
                    // fields. Only matched rows are deleted, and unmatched ones are sent again
                    // next time.
                    it.passengerId == syncedTrip.passengerId &&
                            it.mobileTripId == syncedTrip.mobileTripId &&
                            it.dateTime == syncedTrip.dateTime &&
                            it.nfcIdentifier == syncedTrip.nfcIdentifier
                }
                matchingTrip?.let { localTrip ->
                    println("🔗 Mapeando: Checkin local ID ${localTrip.id} → Checkin sincronizado ID ${syncedTrip.id}")
                    deletableTripIds.add(localTrip.id)

                }
            }
            if (deletableTripIds.isNotEmpty()) {
                passengerCheckinRepository.deleteCheckinsByIds(deletableTripIds)
            }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun syncVehicles(): Boolean {
        return try {
            val countLocal = vehicleRepository.countLocal()
            val lastRef = vehicleRepository.getLastSync()

            val reference = resolveReference(countLocal, lastRef)

            val result = vehicleService.syncVehicle(reference)
            // A failed request is not treated as a sync error
            val response = result.getOrNull() ?: return true

            if (response.items.isNotEmpty()) {
                vehicleRepository.syncVehicles(response.items)
            }

            // The sync point advances even when no items came back.
            vehicleRepository.updateLastSync(response.newReference)

            true
        } catch (e: Exception) {
            false
        }
    }
}
