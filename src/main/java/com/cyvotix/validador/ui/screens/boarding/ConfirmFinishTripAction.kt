package com.cyvotix.validador.ui.screens.boarding

/** Confirmation action for ending the current open trip. */
internal class ConfirmFinishTripAction(private val boarding: Boarding) : () -> Unit {
    override fun invoke() {
        // All trip-ending logic stays in Boarding; this only forwards the call.
        boarding.confirmFinishTrip()
    }
}
