/*
 * Exposes contracts to the UI: the list comes from the repository's stream, writes run in
 * coroutines tied to the ViewModel's lifetime, and a single contract is fetched on request into
 * its own LiveData.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.repository.ContractRepository
import kotlinx.coroutines.launch

class ContractViewModel(private val repository: ContractRepository) : ViewModel() {

    /**
     * Converted from the repository's stream, so inserts, updates and deletes appear here without
     * a manual reload, as long as something observes it.
     */
    val contracts: LiveData<List<Contract>> = repository.getAllContracts().asLiveData()

    private val _contract = MutableLiveData<Contract>()
    val contract: LiveData<Contract> get() = _contract

    fun addContract(contract: Contract) {
        viewModelScope.launch {
            repository.insertContract(contract)
        }
    }

    fun updateContract(contract: Contract) {
        viewModelScope.launch {
            repository.updateContract(contract)
        }
    }

    fun deleteContract(contract: Contract) {
        viewModelScope.launch {
            repository.deleteContract(contract)
        }
    }

    fun getContractById(id: Int) {
        viewModelScope.launch {
            // Setting value directly works because viewModelScope runs on the main thread;
            // contract stays unset until this fetch returns.
            _contract.value = repository.getContractById(id)
        }
    }
}
