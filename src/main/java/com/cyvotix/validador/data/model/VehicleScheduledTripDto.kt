/*
 * Describes one scheduled trip as received in JSON, with Gson mapping capitalized keys such as
 * "LineId" onto these properties, and converts it into the local ScheduledTripLocal model. Only
 * id, lineId, scheduledDepartureUtc and state must be present; every other field defaults to null.
 */
package com.cyvotix.validador.data.model

import com.google.gson.annotations.SerializedName

data class VehicleScheduledTripDto(
    @SerializedName("Id")
    val id: Long,
    @SerializedName("LineId")
    val lineId: Long,
    @SerializedName("LineTitle")
    val lineTitle: String? = null,
    @SerializedName("LineHourId")
    val lineHourId: Long? = null,
    @SerializedName("Direction")
    val direction: Int? = null,
    @SerializedName("ScheduledDepartureUtc")
    val scheduledDepartureUtc: String,
    @SerializedName("Type")
    val type: Int? = null,
    @SerializedName("State")
    val state: Int,
    @SerializedName("ServiceVariantId")
    val serviceVariantId: Long? = null
) {
    /**
     * The caller supplies the vehicle id and operational date, which the payload lacks. Type and
     * serviceVariantId are dropped, and the departure string is passed through unparsed.
     */
    fun toLocal(vehicleId: Long, operationalDate: String): ScheduledTripLocal =
        ScheduledTripLocal(
            id = id,
            plannedVehicleId = vehicleId,
            operationalDate = operationalDate,
            lineId = lineId,
            lineHourId = lineHourId,
            lineTitle = lineTitle,
            scheduledDepartureUtc = scheduledDepartureUtc,
            direction = direction,
            state = state
        )
}
