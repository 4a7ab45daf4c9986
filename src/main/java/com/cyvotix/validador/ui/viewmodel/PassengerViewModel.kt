/*
 * Gives the UI passenger lookups by id, photo URL or NFC identifier as suspend calls, plus two
 * LiveData lists built at construction. No coroutine scope is used here, so callers supply one for
 * each suspend call.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.repository.PassengerRepository
import kotlinx.coroutines.flow.first

class PassengerViewModel(private val repository: PassengerRepository) : ViewModel() {

    private val passengers : LiveData<List<Passenger>> = repository.getAllPassengers().asLiveData()
    /**
     * asLiveData collects only while observed, so building these eagerly queries nothing until the
     * UI subscribes.
     */
    private val enabledFacialPassengers : LiveData<List<Passenger>> = repository.getAllEnabledPassenger().asLiveData()

    suspend fun getPassengerByPhotoUrl(photoUrl: String) : Passenger?{
        return repository.getPassengerByPhotoUrl(photoUrl)
    }

    suspend fun getAllEnabledPassengers() : List<Passenger>{

        // first() returns the first emitted list as a one-time snapshot, separate from the
        // enabledFacialPassengers LiveData.
        return repository.getAllEnabledPassenger().first()
    }

    suspend fun getPassengerById(id: Int) : Passenger?{
        return repository.getPassengerById(id)
    }

    suspend fun getPassengerByNfcIdentifier(nfcIdentifier: String) : Passenger?{
        return repository.getPassengerByNfcIdentifier(nfcIdentifier)
    }

    fun getEnabledFacialPassengers() : LiveData<List<Passenger>>{
        return enabledFacialPassengers
    }
    fun getPassengers() : LiveData<List<Passenger>>{
        return passengers
    }
}
