/*
 * Builds the sync payload for a finished trip by copying the trip's fields one to one and adding
 * the BLE reader data kept in device preferences. The factory decides once whether the effective
 * validator kind uses a BLE reader and, if not, sends all three reader fields as null.
 */
package com.cyvotix.validador.data.model.sync

import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ValidatorKindResolver

/**
 * Payload de sync de uma viagem concluída.
 * Os 3 campos `ble*` carregam os dados do leitor BLE salvos nas preferências do aparelho.
 * Null quando o tipo efetivo de validador não usa leitor BLE.
 */
data class TripSyncRequest(
    val mobileTripId: Int,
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
    val startLocationSource: String?,
    val serviceVariantId: Long?,
    val closedBy: String?,
    val bleReaderMac: String?,
    val bleReaderModel: String?,
    val bleReaderFirmware: String?
) {
    companion object {
        /**
         * Every field other than the BLE ones is copied from trip unchanged, nulls included.
         */
        fun from(trip: Trip, prefs: DevicePreferences): TripSyncRequest {
            // Computed once so the three BLE fields always agree: all come from prefs, or all are
            // null. For example, a kind without a BLE reader sends a null MAC, model and firmware
            // even when prefs still hold them.
            val usesBleReader = ValidatorKindResolver.effective(prefs).usesBleReader
            return TripSyncRequest(
                mobileTripId = trip.mobileTripId,
                id = trip.id,
                lineId = trip.lineId,
                lineHourId = trip.lineHourId,
                vehicleId = trip.vehicleId,
                driverId = trip.driverId,
                startTripGmt = trip.startTripGmt,
                startLocation = trip.startLocation,
                otherVehicle = trip.otherVehicle,
                androidId = trip.androidId,
                endLocation = trip.endLocation,
                endTripGmt = trip.endTripGmt,
                startLocationSource = trip.startLocationSource,
                serviceVariantId = trip.serviceVariantId,
                closedBy = trip.closedBy,
                bleReaderMac = if (usesBleReader) prefs.bleReaderMac else null,
                bleReaderModel = if (usesBleReader) prefs.bleReaderModel else null,
                bleReaderFirmware = if (usesBleReader) prefs.bleReaderFirmware else null
            )
        }
    }
}
