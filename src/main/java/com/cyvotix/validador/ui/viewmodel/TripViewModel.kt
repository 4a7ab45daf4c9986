package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.TripRepository
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class TripViewModel(private val repository: TripRepository) : ViewModel() {

    /**
     * The open trip (or null), read once when observation starts.
     */
    val currentTrip: LiveData<Trip?> = flow { emit(repository.getCurrentTrip()) }.asLiveData()

    /**
     * onAdded runs on the main thread only after the insert finishes.
     */
    fun addTrip(trip: Trip, onAdded: () -> Unit) {
        viewModelScope.launch {
            repository.insertTrip(trip)
            onAdded()
        }
    }
}
