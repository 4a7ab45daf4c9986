/*
 * Holds the data a validator sends when it syncs: a required sync timestamp plus optional trip,
 * contract, line, vehicle, driver, device and watermark values.
 */
package com.cyvotix.validador.data.model.sync

/**
 * Only syncDateTime is non-null; the final seven fields default to null, so callers may leave them
 * out.
 */
data class ValidatorSyncRequest(
    val syncDateTime: String,
    val mobileTripId: Int?,
    val contractId: Int?,
    val lineId: Int?,
    val vehicleId: Int?,
    val driverId: Int?,
    val androidId: String?,
    val appVersion: String?,
    val assetName: String? = null,
    val model: String? = null,
    val watermarkPassageiros: String? = null,
    val watermarkBlocos: String? = null,
    val watermarkConfig: String? = null,
    val reEnroll: Boolean? = null,
    val validatorKind: String? = null
)
