/*
 * Room entity describing one auto-close event row for a mobile trip, identified by a generated id
 * and kept unique by its event identifier.
 */
package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on eventUid makes SQLite reject a second row with the same eventUid, and the
 * insert's conflict strategy decides the outcome.
 */
@Entity(
    tableName = "AutoCloseEvent",
    indices = [
        Index(value = ["eventUid"], unique = true),
    ],
)
data class AutoCloseEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "eventUid")
    val eventUid: String,
    @ColumnInfo(name = "mobileTripId")
    val mobileTripId: Int,
    @ColumnInfo(name = "androidId") val androidId: String?,
    @ColumnInfo(name = "eventType") val eventType: String,
    @ColumnInfo(name = "eventTimeGmt") val eventTimeGmt: String,
    @ColumnInfo(name = "latLong") val latLong: String? = null,
    val accuracy: Double? = null,
    val parameters: String? = null,
    @ColumnInfo(name = "sentAt") val sentAt: String? = null,
)
