/*
 * Room entity recording one boarding denial with its reason code, time, optional references,
 * watermark strings and app version.
 */
package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A repeated insert with the same eventUid conflicts here instead of adding a second row.
 */
@Entity(
    tableName = "BoardingDenialEvent",
    indices = [Index(value = ["eventUid"], unique = true)],
)
/**
 * The tripId property is stored in the column named tripRef, so raw queries must use tripRef;
 * mobileTripId is a Long here but an Int in AutoCloseEvent.
 */
data class BoardingDenialEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "eventUid") val eventUid: String,
    @ColumnInfo(name = "androidId") val androidId: String?,
    @ColumnInfo(name = "reasonCode") val reasonCode: String,
    @ColumnInfo(name = "occurredUtc") val occurredUtc: String,
    @ColumnInfo(name = "passengerRef") val passengerRef: String? = null,
    @ColumnInfo(name = "tripRef") val tripId: Long? = null,
    @ColumnInfo(name = "mobileTripId") val mobileTripId: Long? = null,
    @ColumnInfo(name = "watermarkPassageiros") val watermarkPassageiros: String? = null,
    @ColumnInfo(name = "watermarkBlocos") val watermarkBlocos: String? = null,
    @ColumnInfo(name = "watermarkConfig") val watermarkConfig: String? = null,
    @ColumnInfo(name = "appVersion") val appVersion: String? = null,
    @ColumnInfo(name = "lastSyncUtc") val lastSyncUtc: String? = null,
    @ColumnInfo(name = "sentAt") val sentAt: String? = null,
)
