/*
 * Gives the screens the repository's vehicle list as LiveData.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.cyvotix.validador.data.model.Vehicle
import com.cyvotix.validador.data.repository.VehicleRepository

class VehicleViewModel(private val repository: VehicleRepository) : ViewModel() {

    /**
     * asLiveData collects the repository flow only while the list is observed.
     */
    val vehicles: LiveData<List<Vehicle>> = repository.getAllVehicles().asLiveData()
}
