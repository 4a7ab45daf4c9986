package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.model.Journey

/**
 * Regra pura da jornada: a jornada ACTIVE não atravessa o dia local.
 * Quando a data local muda E não há viagem aberta, a jornada expira.
 */
object JourneyExpiration {
    /**
     * Compares the strings exactly, so both must share one format; any difference, earlier or
     * later, counts as rolled over.
     */
    fun isDayRolledOver(startLocalDate: String, todayLocalDate: String): Boolean =
        startLocalDate != todayLocalDate

    fun shouldExpire(journey: Journey, todayLocalDate: String, hasOpenTrip: Boolean): Boolean =
        journey.status == "ACTIVE" &&
            isDayRolledOver(journey.localStartDate, todayLocalDate) &&
            !hasOpenTrip
}
