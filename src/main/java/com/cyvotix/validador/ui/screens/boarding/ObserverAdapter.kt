package com.cyvotix.validador.ui.screens.boarding

import androidx.lifecycle.Observer

/** Adapts a function to a LiveData [Observer]; equal when wrapping the same function. */
internal class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Equality by wrapped function lets a fresh adapter match an already registered observer for
     * that function.
     */
    override fun equals(other: Any?): Boolean =
        other is ObserverAdapter && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
