package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.repository.VehicleRepository
import com.cyvotix.validador.utils.boarding.BoardingOccupancy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class BoardingOccupancyViewModel(
    private val tripRepository: TripRepository,
    private val vehicleRepository: VehicleRepository,
    private val checkinRepository: PassengerCheckinRepository
) : ViewModel() {

    /**
     * Occupancy do embarque atualizada em tempo real: contador de embarcados da viagem
     * em foco + capacidade do veículo (lida uma vez no início).
     *
     * Se não há viagem em foco, emite (0, null) — contagem de embarcados zera e a
     * capacidade fica desconhecida.
     */
    val occupancy: LiveData<BoardingOccupancy> = flow { emit(loadCurrentTripContext()) }
        .transformLatest { context ->
            if (context == null) {
                // Single emission: the value stays fixed until collection restarts.
                emitAll(flowOf(BoardingOccupancy(0, null)))
            } else {
                // The count stream stays open, so each check-in change re-emits, always with the
                // capacity read at the start.
                emitAll(
                    checkinRepository.observeBoardedCountByTrip(context.mobileTripId)
                        .map { boarded -> BoardingOccupancy(boarded, context.capacity) }
                )
            }
        }
        .asLiveData()

    /**
     * Runs only when collection starts; asLiveData keeps collecting briefly after observers leave,
     * so a trip or vehicle change shows up only once collection restarts.
     */
    private suspend fun loadCurrentTripContext(): TripContext? {
        val trip = tripRepository.getCurrentTrip() ?: return null
        // Capacity stays null when the trip has no vehicle id or no vehicle is found for it.
        val vehicle = trip.vehicleId?.let { vehicleRepository.getVehicleById(it) }
        return TripContext(
            mobileTripId = trip.mobileTripId,
            capacity = vehicle?.paxCapacity
        )
    }

    private data class TripContext(
        val mobileTripId: Int,
        val capacity: Int?
    )
}
