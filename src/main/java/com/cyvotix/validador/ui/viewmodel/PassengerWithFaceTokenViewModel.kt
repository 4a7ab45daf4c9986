/*
 * Exposes passenger face-token records to the UI. A StateFlow mirrors the repository's stream,
 * suspend lookups return their result straight to the caller, and writes are launched in
 * viewModelScope without waiting for them.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import com.cyvotix.validador.data.repository.PassengerWithFaceTokenRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PassengerWithFaceTokenViewModel(private val repository: PassengerWithFaceTokenRepository) : ViewModel() {

    /**
     * Upstream collection stays active for 5 s after the last subscriber leaves, so a quick
     * re-subscription reuses it. Until the first emission arrives, readers see an empty list.
     */
    val allPassengersWithFaceToken: StateFlow<List<PassengerWithFaceToken>> =
        repository.getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    suspend fun getByPassengerId(passengerId: Int): PassengerWithFaceToken? = repository.getByPassengerId(passengerId)

    suspend fun getByFaceToken(faceToken: String): PassengerWithFaceToken? = repository.getByFaceToken(faceToken)

    /**
     * Returns before the write finishes and reports no errors to the caller. The launched job is
     * cancelled if the ViewModel is cleared, and the other write methods behave the same way.
     */
    fun insert(passengerWithFaceToken: PassengerWithFaceToken) {
        viewModelScope.launch { repository.insert(passengerWithFaceToken) }
    }

    fun update(passengerWithFaceToken: PassengerWithFaceToken) {
        viewModelScope.launch { repository.update(passengerWithFaceToken) }
    }

    fun delete(passengerWithFaceToken: PassengerWithFaceToken) {
        viewModelScope.launch { repository.delete(passengerWithFaceToken) }
    }

    fun deleteByPassengerId(passengerId: Int) {
        viewModelScope.launch { repository.deleteByPassengerId(passengerId) }
    }

    suspend fun getByDevice(device: String): List<PassengerWithFaceToken> = repository.getByDevice(device)

    fun deleteAll() {
        viewModelScope.launch { repository.deleteAll() }
    }
}
