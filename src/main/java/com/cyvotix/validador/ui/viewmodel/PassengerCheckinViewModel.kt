/*
 * Wraps PassengerCheckinRepository for the UI. The check-in list is LiveData over the repository
 * flow. Writes run fire-and-forget in viewModelScope, so they are cancelled if the ViewModel is
 * cleared.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import kotlinx.coroutines.launch

class PassengerCheckinViewModel(private val repository: PassengerCheckinRepository) : ViewModel() {

    val checkins = repository.getAllCheckins().asLiveData()

    fun addCheckin(checkin: PassengerCheckin) {
        viewModelScope.launch {
            repository.insertCheckin(checkin)
        }
    }

    fun updateCheckin(checkin: PassengerCheckin) {
        viewModelScope.launch {
            repository.updateCheckin(checkin)
        }
    }

    fun deleteCheckin(checkin: PassengerCheckin) {
        viewModelScope.launch {
            repository.deleteCheckin(checkin)
        }
    }

    /**
     * Unlike the write methods, this suspends, so the caller runs it in its own coroutine and gets
     * the answer directly.
     */
    suspend fun hasBoardingForPassengerInTrip(passengerId: Int, mobileTripId: Int) : Boolean{
        return repository.hasBoardingForPassengerInTrip(passengerId, mobileTripId)
    }
}
