/*
 * Supports trip creation: a journey whose status is exactly "ACTIVE" supplies the vehicle and
 * contract the new trip inherits, the next scheduled trip supplies the line and hour to preselect,
 * and the index helpers locate those ids in the given line and hour lists.
 */
package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.ScheduledTripLocal

/** "Criar Viagem": herança da jornada e prévia da agenda. */
object JourneyCreateTripPolicy {

    /**
     * A null journey or any status other than "ACTIVE" gives null, and the comparison is
     * case-sensitive.
     */
    fun inherited(journey: Journey?): Inherited? =
        if (journey != null && journey.status == "ACTIVE") {
            Inherited(
                vehicleId = journey.vehicleId,
                vehicleIdentifier = journey.vehicleIdentifier,
                contractId = journey.contractId,
                contractName = journey.contractName
            )
        } else {
            null
        }

    fun journeyActive(journey: Journey?): Boolean = inherited(journey) != null

    /**
     * Gate de readiness: exclusivamente quando [journeyActive].
     */
    fun requiresReadinessGate(journey: Journey?): Boolean = journeyActive(journey)

    fun preselectTarget(next: ScheduledTripLocal?): PreselectTarget? =
        next?.let { PreselectTarget(lineId = it.lineId, lineHourId = it.lineHourId) }

    /**
     * Each id is widened to Long before comparing, and -1 is returned when no line matches.
     */
    fun lineDataIndex(lines: List<Line>, lineId: Long): Int =
        lines.indexOfFirst { it.id.toLong() == lineId }

    fun lineHourDataIndex(hours: List<LineHour>, lineHourId: Long?): Int {
        // A null hour id gives -1, the same result as an id absent from the list.
        lineHourId ?: return -1
        return hours.indexOfFirst { it.id.toLong() == lineHourId }
    }

    data class Inherited(
        val vehicleId: Long,
        val vehicleIdentifier: String?,
        val contractId: Long,
        val contractName: String?
    )

    data class PreselectTarget(
        val lineId: Long,
        val lineHourId: Long?
    )
}
