package com.cyvotix.validador.ui.screens.boarding

import android.view.View
import android.widget.TextView

import com.cyvotix.validador.data.model.LineHour

/** Exibe o horário da linha em uma viagem aberta. */
internal class ShowCurrentTripTime(private val tvTripTime: TextView) : (LineHour?) -> Unit {
    override fun invoke(currentTrip: LineHour?) {
                    // Hour and minute are zero-padded: 7 and 5 give "Partida: 07:05". A null hour
                    // leaves the view unchanged.
                    currentTrip?.let { hour ->
                        tvTripTime.text = String.format("Partida: %02d:%02d", hour.departureHour, hour.departureMinute)
                        tvTripTime.visibility = View.VISIBLE
                    }
    }
}
