package com.cyvotix.validador.ui.screens.createTrip

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.cyvotix.validador.data.model.Vehicle

// Adapter dos spinners de veículos: mostra o hint na primeira posição e o identificador
// do veículo nas demais, ajustando a cor do texto conforme a posição seja ou não o hint.
internal class VehicleSpinnerAdapter(
    private val activity: CreateTripActivity,
    private val hint: String
) : ArrayAdapter<Any>(activity, android.R.layout.simple_spinner_item) {

    /**
     * Both methods set the text and tint on every call, because recycled rows keep the previous
     * row's text and colour.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        // Position 0 is always the hint, so the list needs a placeholder item there; any other
        // item must be a Vehicle or the cast throws.
        textView.text = if (position == 0) hint else (getItem(position) as Vehicle).identifier
        activity.tintSpinnerText(textView, position == 0)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        textView.text = if (position == 0) hint else (getItem(position) as Vehicle).identifier
        activity.tintSpinnerText(textView, position == 0)
        return view
    }
}
