/*
 * Immutable auto-close event record; eventType, eventTimeGmt and eventUid are required, and all
 * other fields may be null.
 */
package com.cyvotix.validador.data.model.sync

data class AutoCloseEventSyncItem(
    val tripId: Long?,
    val mobileTripId: Long?,
    val androidId: String?,
    val eventType: String,
    val eventTimeGmt: String,
    val latLong: String?,
    val accuracy: Double?,
    val parameters: String?,
    val eventUid: String
)
