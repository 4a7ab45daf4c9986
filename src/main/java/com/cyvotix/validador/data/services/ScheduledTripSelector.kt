package com.cyvotix.validador.data.services

import com.cyvotix.validador.data.model.ScheduledTripLocal
import com.cyvotix.validador.data.model.ScheduledTripState
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeParseException

/**
 * Seleção pura da "atual/próxima" viagem a partir de uma lista de
 * [ScheduledTripLocal].
 *
 * Regra: dentre as viagens de estado SCHEDULED (`state == 0`) cujo horário
 * agendado (`scheduledDepartureUtc`, ISO-8601 UTC) é >= `nowUtcIso` menos
 * `toleranceMinutes`, devolve a de horário MENOR (a mais próxima no futuro,
 * ou alguns minutos atrás dentro da tolerância). Outros estados NÃO entram
 * na seleção.
 */
object ScheduledTripSelector {

    /** Tolerância padrão (em minutos) antes de uma viagem agendada virar "passada". */
    const val DEFAULT_TOLERANCE_MINUTES = 30L

    /**
     * Seleciona a próxima [ScheduledTripLocal] elegível entre `trips`, ou
     * `null` se não houver nenhuma SCHEDULED viável a partir de `nowUtcIso`
     * (ou se `nowUtcIso` não for ISO-8601 válido).
     *
     * @param trips candidatas (qualquer estado; apenas SCHEDULED é considerado).
     * @param nowUtcIso "agora" em ISO-8601 UTC (ex: `Instant.now().toString()`).
     * @param toleranceMinutes minutos de tolerância para viagens recém-"passadas"
     *   ainda serem tratadas como próximas.
     */
    fun selectNext(
        trips: List<ScheduledTripLocal>,
        nowUtcIso: String,
        toleranceMinutes: Long = DEFAULT_TOLERANCE_MINUTES,
    ): ScheduledTripLocal? {
        // An unparseable "now" yields null instead of throwing, so callers see it as "no upcoming
        // trip".
        val now = parseInstantOrNull(nowUtcIso) ?: return null
        // With now at 10:00Z and a tolerance of 30, the cutoff is 09:30Z; a departure at exactly
        // 09:30Z is kept and 09:29Z is dropped.
        val cutoff = now.minus(Duration.ofMinutes(toleranceMinutes))

        // If departures tie, minByOrNull keeps the first one in list order.
        return trips
            .asSequence()
            .filter { it.state == ScheduledTripState.OPEN } // apenas TripState SCHEDULED
            .mapNotNull { trip ->
                val departure = parseInstantOrNull(trip.scheduledDepartureUtc)
                // Trips whose departure cannot be parsed are silently left out, never selected.
                if (departure == null) null else trip to departure
            }
            .filter { (_, departure) -> !departure.isBefore(cutoff) }
            .minByOrNull { (_, departure) -> departure }
            ?.first
    }

    /**
     * `true` se existir ao menos uma SCHEDULED futura (ou dentro da tolerância)
     * a partir de `nowUtcIso`.
     */
    fun hasUpcoming(
        trips: List<ScheduledTripLocal>,
        nowUtcIso: String,
        toleranceMinutes: Long = DEFAULT_TOLERANCE_MINUTES,
    ): Boolean = selectNext(trips, nowUtcIso, toleranceMinutes) != null

    /**
     * Parse tolerante de ISO-8601: tenta `Instant.parse` (exige sufixo "Z"
     * ou offset explícito) e cai para `LocalDateTime` (assumindo UTC quando
     * não houver offset); `null` se nenhum dos dois servir.
     */
    private fun parseInstantOrNull(iso: String): Instant? = try {
        Instant.parse(iso)
    } catch (e: DateTimeParseException) {
        try {
            // A string without an offset is read as UTC, not device-local time.
            LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC)
        } catch (e2: DateTimeParseException) {
            null
        }
    }
}
