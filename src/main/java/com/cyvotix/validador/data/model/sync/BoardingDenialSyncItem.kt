/*
 * Immutable boarding-denial record; eventUid, occurredUtc and reasonCode are required, while the
 * trip references, watermark strings, appVersion and lastSyncUtc may be null.
 */
package com.cyvotix.validador.data.model.sync

data class BoardingDenialSyncItem(
    val androidId: String?,
    val eventUid: String,
    val occurredUtc: String,
    val reasonCode: String,
    val passengerRef: String?,
    val tripRef: Long?,
    val tripId: Long?,
    val mobileTripId: Long?,
    val watermarkPassageiros: String?,
    val watermarkBlocos: String?,
    val watermarkConfig: String?,
    val appVersion: String?,
    val lastSyncUtc: String?
)
