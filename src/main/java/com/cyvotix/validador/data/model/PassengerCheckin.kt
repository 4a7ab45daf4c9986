/*
 * Room entity for one passenger check-in, with trip, line, device and status ids plus optional
 * passenger, NFC tag, location and clock-offset data.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The default id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "PassengerCheckins")
data class PassengerCheckin(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val passengerId: Int?,
    val mobileTripId: Int,
    val lineId: Int,
    val tripId: Int,
    val androidId: String,
    val nfcIdentifier: String?,
    val dateTime: String,
    val statusId: Int,
    val latLong: String?,
    val clockOffsetMs: Int? = null,
    // Idade (segundos) da última medição de offset.
    val clockOffsetAgeSeconds: Int? = null,
    // Origem do offset.
    val clockOffsetSource: String? = null
)
