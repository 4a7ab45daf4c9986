package com.cyvotix.validador.ui.screens.boarding

import android.view.View
import android.widget.TextView

import com.cyvotix.validador.data.model.Line

/** Exibe o nome da linha em uma viagem aberta. */
internal class ShowCurrentLineName(private val tvLineName: TextView) : (Line?) -> Unit {
    override fun invoke(currentLine: Line?) {
                    // A null line leaves the view's text and visibility untouched rather than
                    // hiding it.
                    currentLine?.let {
                        tvLineName.text = it.title
                        tvLineName.visibility = View.VISIBLE
                    }
    }
}
