/*
 * Holds drivers for the UI in plain LiveData that changes only when loadDrivers runs, so callers
 * must trigger the first load themselves.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.Driver
import com.cyvotix.validador.data.repository.DriverRepository
import kotlinx.coroutines.launch

class DriverViewModel(private val repository: DriverRepository) : ViewModel() {

    /**
     * Public and mutable, with no value until loadDrivers finishes.
     */
    val drivers = MutableLiveData<List<Driver>>()

    private val _driver = MutableLiveData<Driver>()
    val driver: LiveData<Driver> get() = _driver

    fun loadDrivers() {
        viewModelScope.launch {
            drivers.value = repository.getAllDrivers()
        }
    }

    fun addDriver(driver: Driver) {
        viewModelScope.launch {
            repository.insert(driver)
            // Runs after insert in the same coroutine, so the reloaded list includes the new
            // driver.
            loadDrivers()
        }
    }

    fun getDriverById(id: Int) {
        viewModelScope.launch {
            _driver.value = repository.getDriverById(id)
        }
    }
}
