package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * event_uid is unique, so a second row with an existing eventUid conflicts instead of storing the
 * event twice.
 */
@Entity(
    tableName = "auto_close_events",
    indices = [
        Index(value = ["event_uid"], unique = true),
    ],
)
/**
 * Leave id at 0 so Room generates the key on insert.
 */
data class AutoCloseEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "event_uid")
    val eventUid: String,
    @ColumnInfo(name = "mobile_trip_id")
    val mobileTripId: Int,
    @ColumnInfo(name = "android_id") val androidId: String?,
    @ColumnInfo(name = "event_type") val eventType: String,
    @ColumnInfo(name = "event_time_gmt") val eventTimeGmt: String,
    @ColumnInfo(name = "lat_long") val latLong: String? = null,
    val accuracy: Double? = null,
    val parameters: String? = null,
    @ColumnInfo(name = "sent_at") val sentAt: String? = null,
)
