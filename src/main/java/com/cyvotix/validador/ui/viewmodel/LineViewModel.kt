/*
 * Exposes line records from LineRepository to the UI. Reads come back as LiveData over repository
 * flows. Insert, update and delete run in viewModelScope coroutines and return nothing to the
 * caller. A single-line lookup pushes its result into the observable line property.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.repository.LineRepository
import kotlinx.coroutines.launch

class LineViewModel(private val repository: LineRepository) : ViewModel() {

    val lines = repository.getAllLines().asLiveData()

    private val _line = MutableLiveData<Line?>()
    val line: LiveData<Line?> get() = _line

    /**
     * Each call wraps a new flow in a new LiveData, so repeated calls create separate
     * observations.
     */
    fun getLinesByContract(contractId: Int) = repository.getLinesByContract(contractId).asLiveData()

    fun addLine(line: Line) {
        viewModelScope.launch {
            repository.insertLine(line)
        }
    }

    fun updateLine(line: Line) {
        viewModelScope.launch {
            repository.updateLine(line)
        }
    }

    fun deleteLine(line: Line) {
        viewModelScope.launch {
            repository.deleteLine(line)
        }
    }

    fun getLineById(id: Int) {
        viewModelScope.launch {
            // A null result is posted as is; if calls overlap, the last one to finish sets the
            // value.
            _line.value = repository.getLineById(id)
        }
    }
}
