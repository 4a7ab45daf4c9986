package com.cyvotix.validador.utils.workManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class SyncAllEntitiesTask(private val service: SyncService) {
    // Runs the entity syncs concurrently in the given scope and collects their results
    suspend operator fun invoke(scope: CoroutineScope): List<Boolean> =
        listOf(
            scope.async { service.syncPassengers() },
            scope.async {
                // These three run in sequence inside one job, and only the syncLineHours result is
                // reported for it.
                service.syncContracts()
                service.syncLines()
                service.syncLineHours()
            },
            scope.async { service.syncDrivers() },
            scope.async { service.syncVehicles() },
            scope.async { service.syncTripsNotCreated() },
            scope.async { service.syncUnusedTrips() }
        ).awaitAll()
}
