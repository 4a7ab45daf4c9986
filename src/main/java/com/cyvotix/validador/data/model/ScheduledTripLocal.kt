package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Representa um agendamento local.
 */
@Entity(
    tableName = "ScheduledTripLocal",
    indices = [
        Index(value = ["plannedVehicleId", "operationalDate"]),
        Index(value = ["lineId", "scheduledDepartureUtc"]),
        Index(value = ["state"]),
        Index(value = ["operationalDate"])
    ]
)
/**
 * Room does not generate id, so the caller must supply it. Dates and times are strings, so the
 * indexes sort them as text.
 */
data class ScheduledTripLocal(
    @PrimaryKey val id: Long,
    val plannedVehicleId: Long,
    val operationalDate: String,                  // Data operacional
    val lineId: Long,                             // ID da linha
    val lineHourId: Long? = null,                 // ID do LineHour (se houver)
    val lineTitle: String? = null,                // Nome da linha
    val scheduledDepartureUtc: String,            // Horário de partida planejado (UTC)
    val direction: Int? = null,                   // Direção
    val state: Int                                // Ver ScheduledTripState
)
