package com.cyvotix.validador.ui.screens.boarding

import android.util.Log

import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.utils.ble.BoardingBleOutcome
import com.cyvotix.validador.utils.boarding.BoardingCheckinProcessor
import com.cyvotix.validador.utils.boarding.BoardingDenialRecorder
import com.cyvotix.validador.utils.boarding.BoardingFeedbackSeverity

/** Resolves a facial identification result. */
internal suspend fun resolveFacialIdentification(boarding: Boarding, passenger: Passenger?, openTrip: Trip?) {
    // An unknown face is not an error: recognition is re-armed so the next attempt can run.
    if (passenger == null) {
                        Log.w("Boarding", "Usuário não encontrado, continuando o reconhecimento.")
                        boarding.isFacePassReady.set(true)
                        return
                    }
                    if (openTrip != null) {
                        boarding.handleIdentifiedPassenger(passenger, openTrip)
                        return
                    }
                    // Passageiro sem viagem aberta: registra negativa local.
                    BoardingDenialRecorder.record(
                        boarding.applicationContext, "SEM_VIAGEM_ABERTA", passenger.id.toString(), null, null
                    )
                    // The passenger is known but no trip is open, so feedback is shown as blocked
                    // and denied.
                    boarding.showFeedback(
                        passenger,
                        BoardingCheckinProcessor.Decision(
                            BoardingFeedbackSeverity.BLOCKED,
                            "Sem viagem aberta",
                            BoardingBleOutcome.DENIED,
                            false,
                        )
                    )
                    // Re-armed only after feedback is shown; the open-trip path returns without
                    // setting it here.
                    boarding.isFacePassReady.set(true)
}
