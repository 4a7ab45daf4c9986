package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * event_uid is unique here too, so each denial event is stored at most once.
 */
@Entity(
    tableName = "boarding_denial_events",
    indices = [Index(value = ["event_uid"], unique = true)],
)
/**
 * Only eventUid, reasonCode and occurredUtc are required. Trip ids are Long here, unlike the Int
 * mobileTripId of the auto-close tables.
 */
data class BoardingDenialEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "event_uid") val eventUid: String,
    @ColumnInfo(name = "android_id") val androidId: String?,
    @ColumnInfo(name = "reason_code") val reasonCode: String,
    @ColumnInfo(name = "occurred_utc") val occurredUtc: String,
    @ColumnInfo(name = "passenger_ref") val passengerRef: String? = null,
    @ColumnInfo(name = "trip_id") val tripId: Long? = null,
    @ColumnInfo(name = "mobile_trip_id") val mobileTripId: Long? = null,
    @ColumnInfo(name = "watermark_passageiros") val watermarkPassageiros: String? = null,
    @ColumnInfo(name = "watermark_blocos") val watermarkBlocos: String? = null,
    @ColumnInfo(name = "watermark_config") val watermarkConfig: String? = null,
    @ColumnInfo(name = "app_version") val appVersion: String? = null,
    @ColumnInfo(name = "last_sync_utc") val lastSyncUtc: String? = null,
    @ColumnInfo(name = "sent_at") val sentAt: String? = null,
)
