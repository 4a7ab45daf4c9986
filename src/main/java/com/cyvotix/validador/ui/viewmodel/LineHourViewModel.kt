package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.repository.LineHourRepository
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LineHourViewModel(private val repository: LineHourRepository) : ViewModel() {

    // LiveData para a hora da linha específica
    private val _lineHour = MutableLiveData<LineHour?>()
    val lineHour: LiveData<LineHour?> = _lineHour

    // LiveData para armazenar as horas filtradas
    private val _filteredHours = MutableLiveData<MutableList<LineHour>>()
    val filteredHours: LiveData<MutableList<LineHour>> = _filteredHours

    // The collector of the line asked for last; a new line stops the earlier one.
    private var hoursJob: Job? = null

    /**
     * Each emission is filtered to today, sorted by hour then minute, and ends with a marker item
     * whose id and time fields are -1, so the posted list is never empty.
     */
    fun getLineHoursByLine(lineId: Int) {
        hoursJob?.cancel()
        hoursJob = viewModelScope.launch {
            // Obter o dia da semana atual
            val today = Calendar.getInstance()
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives
            // 0..6; Monday 2 becomes 1. The day is read once, so later emissions still use the day
            // of this call.
            val weekDay = today.get(Calendar.DAY_OF_WEEK) - 1 // Domingo = 0

            // Usar um filtro para obter as horas que correspondem ao weekDay
            repository.getLineHoursByLine(lineId).collect { hours ->
                val filteredHours = hours.filter { it.weekDay == weekDay }
                    .sortedWith(compareBy({ it.departureHour }, { it.departureMinute })).toMutableList()

                // Adiciona um item de marcação com valores -1 ao final da lista
                filteredHours.add(LineHour(-1, weekDay, -1, -1, lineId, null, null, null))

                // Atualiza a LiveData com as horas filtradas
                _filteredHours.postValue(filteredHours)
            }
        }
    }

    fun addLineHour(lineHour: LineHour) {
        viewModelScope.launch {
            repository.insertLineHour(lineHour)
        }
    }

    fun updateLineHour(lineHour: LineHour) {
        viewModelScope.launch {
            repository.updateLineHour(lineHour)
        }
    }

    fun deleteLineHour(lineHour: LineHour) {
        viewModelScope.launch {
            repository.deleteLineHour(lineHour)
        }
    }

    // Função para obter uma LineHour por ID
    fun getLineHourById(id: Int) {
        viewModelScope.launch {
            val hour = repository.getLineHourById(id) // Chama o método do repositório
            // viewModelScope runs on the main thread, so setting value directly is allowed here.
            _lineHour.value = hour                    // Atualiza a LiveData
        }
    }
}
