package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Most fields are nullable with no default, so callers must pass them all; only mobileTripId and
 * the last four fields can be left out.
 */
@Entity(tableName = "Trip")
data class Trip( // Campos da tabela trip
    @PrimaryKey(autoGenerate = true)
    val mobileTripId: Int = 0,  // Id local da viagem no aparelho
    val id: Int?,
    val lineId: Int?,
    val lineHourId: Int?,
    val vehicleId: Int?,
    val driverId: Int?,
    val startTripGmt: String?,
    val startLocation: String?,
    val otherVehicle: String?,
    val androidId: String?,
    val endLocation: String?,
    val endTripGmt: String?,
    val startLocationSource: String? = null,
    // Vista-base da viagem. NULL quando a viagem não tem vínculo.
    val serviceVariantId: Long? = null,

    // Origem do fechamento. `null` = não informada;
    // [TripClosedBy.MANUAL] / [TripClosedBy.AUTO_GEOFENCE].
    val closedBy: String? = null,

    // Motivo de recusa do sync da viagem. `null` = não recusada.
    val syncRefusalReason: String? = null
)
